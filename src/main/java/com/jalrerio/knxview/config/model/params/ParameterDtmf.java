package com.jalrerio.knxview.config.model.params;

/**
 * A sequence of DTMF tones: the digits 0-9, * and #. The value is a String.
 */
class ParameterDtmf extends ParameterText {

	/**
	 * Returns the editor for this parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// Keeps the text handling of ParameterText; only the editor differs.
		return new DtmfEditor(this);
	}
}
