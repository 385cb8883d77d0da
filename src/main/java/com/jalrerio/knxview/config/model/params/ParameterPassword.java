package com.jalrerio.knxview.config.model.params;

/**
 * A numeric password of four digits. The value is a String.
 */
class ParameterPassword extends ParameterText {

	/**
	 * Returns the editor for this password parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new PasswordParameterEditor(this);
	}

	/**
	 * A new password is "0000", as the empty field shows it.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		// Four zeros match how the empty field shows, so a new password is already four digits.
		return "0000";
	}
}
