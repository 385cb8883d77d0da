package com.jalrerio.knxview.config.model.params;

/**
 * A button on the form. A click runs the trigger of the parameter, such as
 * sending a test e-mail; the parameter holds no value.
 */
class ParameterButton extends Parameter {

	/**
	 * Returns the editor showing the button.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// No default or conversion is defined; the button stores nothing.
		return new ButtonEditor(this);
	}
}
