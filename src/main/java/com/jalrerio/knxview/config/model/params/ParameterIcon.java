package com.jalrerio.knxview.config.model.params;

/**
 * An icon chosen from an icon set of the platform. The value is the String
 * key of the icon in the set; it is never <b>null</b>.
 */
class ParameterIcon extends Parameter {

	/**
	 * Returns the editor showing the icon as a button.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new IconEditor(this);
	}

	/**
	 * A new icon parameter has no icon selected.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		// The empty key stands for no icon and keeps the value non-null.
		return "";
	}
}
