/*
 * Holds a polygon's vertices as a mutable point list, along with its fill, line, highlight and
 * selected-line colors, and a screen-space cache that PolygonEditor builds and clears.
 */
package app.polygon;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

public class EditablePolygon {
	
	private Color fillColor = Color.WHITE;
	private Color lineColor = Color.BLACK;
	/**
	 * When null, getHighlightColor falls back to the fill color.
	 */
	private Color highlightColor = null;
	/**
	 * When null, paintPolygon draws the selected polygon with no outline.
	 */
	private Color selectedLineColor = null;
	
	private List<Point> points = new ArrayList<Point>();
	
	/**
	 * Rebuilt by PolygonEditor.toPolygon when null; any change to the points or zoom must reset it
	 * to null.
	 */
	Polygon polygonCache;
	
	public EditablePolygon() {
		this(null);
	}
	
	/**
	 * Null data gives an empty polygon.
	 */
	public EditablePolygon(Polygon data) {
		if (data != null) {
			for (int i = 0; i < data.npoints; i++) {
				points.add(new Point(data.xpoints[i], data.ypoints[i]));
			}
		}
	}
	
	/**
	 * Returns the live list, so edits change the polygon directly.
	 */
	public final List<Point> getPoints() {
		return points;
	}
	
	public final Color getFillColor() {
		return fillColor;
	}
	
	public final void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
	
	public final Color getLineColor() {
		return lineColor;
	}
	
	public final void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	public final Color getHighlightColor() {
		return highlightColor == null ? fillColor : highlightColor;
	}
	
	public final void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}
	
	public final Color getSelectedLineColor() {
		return selectedLineColor;
	}
	
	public final void setSelectedLineColor(Color selectedLineColor) {
		this.selectedLineColor = selectedLineColor;
	}
	
	
}
