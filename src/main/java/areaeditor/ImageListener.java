/*
 * Forwards polygon editor events to the owning AreaEditorPanel. Point additions, point removals
 * and selection changes refresh the point count and point buttons through updateActions. Zoom
 * changes refresh the zoom buttons through updateZoomActions.
 */
package areaeditor;

import app.polygon.PolygonEditListener;

final class ImageListener implements PolygonEditListener {
	private AreaEditorPanel owner;
	
	ImageListener(AreaEditorPanel owner) {
		this.owner = owner;
	}
	
	/**
	 * @see app.polygon.PolygonEditListener#onPointAdded()
	 */
	@Override
	public final void onPointAdded() {
		owner.updateActions();
	}

	/**
	 * @see app.polygon.PolygonEditListener#onPointRemoved()
	 */
	@Override
	public final void onPointRemoved() {
		owner.updateActions();
	}

	/**
	 * @see app.polygon.PolygonEditListener#onSelectionChanged()
	 */
	@Override
	public final void onSelectionChanged() {
		owner.updateActions();
	}

	/**
	 * @see app.polygon.PolygonEditListener#onZoomChanged()
	 */
	@Override
	public final void onZoomChanged() {
		owner.updateZoomActions();
	}
}
