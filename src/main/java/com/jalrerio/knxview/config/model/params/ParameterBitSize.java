package com.jalrerio.knxview.config.model.params;

/**
 * The data size of a communication object, shown read-only. The value is
 * an {@link app.model.DataSize}.
 */
class ParameterBitSize extends Parameter {

	/**
	 * Returns the editor showing the size in bits or bytes.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// No default or conversion is defined here; the value is shown as given.
		return new BitSizeEditor(this);
	}
}
