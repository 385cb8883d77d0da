package com.jalrerio.knxview.config.model.params;

/**
 * A text or an icon shown on the form without a field. The value, when
 * there is one, is the icon file or the text key; otherwise the label of
 * the parameter is shown.
 */
class ParameterLabel extends Parameter {

	/**
	 * Returns the editor showing the label.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// No default or conversion is defined; the editor shows the value or the label.
		return new LabelEditor(this);
	}
}
