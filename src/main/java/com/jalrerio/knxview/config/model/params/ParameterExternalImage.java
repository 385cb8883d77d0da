package com.jalrerio.knxview.config.model.params;

/**
 * An image file chosen by the user, such as a page background. The value is
 * an {@link image.BackgroundImage}, or <b>null</b> for the default image.
 */
class ParameterExternalImage extends Parameter {

	/**
	 * Returns the editor previewing the image.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// No default is given here, so a new parameter has none: the default image.
		return new ImageEditor(this);
	}
}
