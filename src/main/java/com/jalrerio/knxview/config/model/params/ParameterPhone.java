package com.jalrerio.knxview.config.model.params;

/**
 * A telephone number: digits, shown with a leading + when the format is "+". The value is a String.
 */
class ParameterPhone extends ParameterText {

	/**
	 * Returns the editor for this parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// Keeps the text handling of ParameterText; only the editor differs.
		return new PhoneParameterEditor(this);
	}
}
