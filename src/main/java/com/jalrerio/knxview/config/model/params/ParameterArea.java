package com.jalrerio.knxview.config.model.params;

import areaeditor.DefaultShape;

/**
 * The polygon of an area on a map. The value is an
 * {@link app.polygon.EditablePolygon}: each parameter gets its own polygon,
 * which is edited in place and never replaced, because the area editor of
 * the map holds on to it.
 */
class ParameterArea extends Parameter {

	/**
	 * Returns the editor showing the area editor of the map.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new AreaParameterEditor(this);
	}

	/**
	 * A new area has an empty polygon of its own.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		return new DefaultShape();
	}

	/**
	 * Keeps the polygon once there is one.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#convertValue(java.lang.Object)
	 */
	@Override
	protected Object convertValue(Object value) {
		// Once there is a polygon, new values are ignored, so the map's area editor keeps editing
		// the same object. Only the first value is taken, whether default or loaded.
		return this.value != null ? this.value : value;
	}
}
