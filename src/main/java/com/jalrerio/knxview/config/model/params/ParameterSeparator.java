package com.jalrerio.knxview.config.model.params;

/**
 * A separator between parameters.
 */
class ParameterSeparator extends Parameter {
	/**
	 * Separators get an editor without a component.
	 */
	@Override
	protected final ParameterEditor createEditor() {
		// The editor returns a null component and layout type 0.
		return new SeparatorParameterEditor(this);
	}	
}
