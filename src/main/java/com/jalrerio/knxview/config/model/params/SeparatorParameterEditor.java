package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;

/**
 * A parameter editor without a component, used by separators.
 * 
 */
final class SeparatorParameterEditor extends ParameterEditor {
	/**
	 * Constructor.
	 * @param parameter The owning parameter.
	 */
	SeparatorParameterEditor(Parameter parameter) {
		super(parameter);
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		// The component is null; layout type 0 tells the form to place a separator, so callers
		// must not add this component.
		return null;
	}
	/**
	 * 
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getLayoutType()
	 */
	@Override
	public final int getLayoutType() {
		return 0;
	}
}
