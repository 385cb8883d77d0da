package com.jalrerio.knxview.config.model.params;

/**
 * A text box only containing characters.
 */
class ParameterText extends Parameter {

	/**
	 * Returns the editor for this text box parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// Not final, so subclasses such as ParameterTelegram can supply their own editor.
		return new TextParameterEditor(this);
	}	
	
	/**
	 * Returns the initial value of this text parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		// In the case of text values the default value is an empty string
		return "";
	}	
}
