package com.jalrerio.knxview.config.model.params;

/**
 * A text area allowing multiple words.
 */
class ParameterTextArea extends Parameter {

	/**
	 * Returns the editor for this area.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected final ParameterEditor createEditor() {
		// TextAreaParameterEditor.setValue casts values to String, matching this class's empty
		// string default.
		return new TextAreaParameterEditor(this);
	}	
	
	/**
	 * Returns the initial value of this text area parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected final Object getDefaultValue() {
		// In the case of text values the default value is an empty string
		return "";
	}	
}
