package areaeditor;

import java.awt.Color;
import java.awt.Polygon;

import app.polygon.EditablePolygon;

@SuppressWarnings("serial")
public final class DefaultShape extends EditablePolygon {
	
	/**
	 * Fills use alpha 128, about half transparent, so the image stays visible; outlines use alpha
	 * 200.
	 */
	private static final Color redFill = new Color(255, 0, 0, 128);
	private static final Color orangeFill = new Color(255, 128, 0, 128);
	private static final Color darkRedOutline = new Color(128, 0, 0, 200);
	private static final Color brownOutline = new Color(128, 64, 0, 200);

	public DefaultShape() {
		// The private constructor is the only place the colours are set.
		this(null);
	}
	
	/**
	 * Initialize the polygons properties.
	 */
	private DefaultShape(Polygon polygon) {
		super(polygon);

		// The color to use to outline a polygon
		setLineColor(darkRedOutline);

		// The color to use for painting the outline of a selected polygon
		setSelectedLineColor(brownOutline);

		// The color to use for painting the interior of a selected polygon
		setHighlightColor(orangeFill);

		// The color to use for painting the interior of a polygon
		setFillColor(redFill);
	}
}
