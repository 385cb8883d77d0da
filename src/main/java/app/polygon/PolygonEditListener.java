/*
 * Argument-free callbacks PolygonEditor fires after zoom, selection, insertion or removal changes.
 */
package app.polygon;

public interface PolygonEditListener {
	void onZoomChanged();
	void onSelectionChanged();
	void onPointAdded();
	void onPointRemoved();
}
