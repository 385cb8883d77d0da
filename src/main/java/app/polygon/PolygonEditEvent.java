/*
 * Describes a polygon edit; the shorter constructors default the vertex index to -1 and the image
 * position to 0,0.
 */
package app.polygon;

public final class PolygonEditEvent {

	public PolygonEditEvent(EditablePolygon polygon, int polygonIndex) {
		this(polygon, polygonIndex, -1, 0, 0);
	}
	
	public PolygonEditEvent(EditablePolygon polygon, int polygonIndex, int vertexIndex) {
		this(polygon, polygonIndex, vertexIndex, 0, 0);
	}

	public PolygonEditEvent(EditablePolygon polygon, int polygonIndex, int vertexIndex, int imageX, int imageY) {

	}
	
}
