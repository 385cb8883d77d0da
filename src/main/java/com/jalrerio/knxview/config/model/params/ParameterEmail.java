package com.jalrerio.knxview.config.model.params;

/**
 * An e-mail address. The value is a String.
 */
class ParameterEmail extends ParameterText {

	/**
	 * Returns the editor for this parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// Keeps the text handling of ParameterText; only the editor differs.
		return new EmailEditor(this);
	}
}
