package com.jalrerio.knxview.config.model.params;

/**
 * The child nodes of a page, listed in a table where they can be viewed,
 * deleted or dragged. The parameter holds no value.
 */
class ParameterChildren extends Parameter {

	/**
	 * Returns the table of the child nodes.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// Uses the general parameter table over the page's child nodes.
		return new ParameterTable(this);
	}
}
