package com.jalrerio.knxview.config.model.params;

/**
 * A hidden parameter that is never shown; it holds internal values of a
 * page, of any type, such as the editor type of a scene object.
 */
class ParameterNone extends Parameter {

	/**
	 * Returns an editor without a component.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// The value is kept as given, of any type, and is never shown.
		return new NoneEditor(this);
	}
}
