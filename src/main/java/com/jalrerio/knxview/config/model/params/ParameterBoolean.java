package com.jalrerio.knxview.config.model.params;

import expr.Values;

/**
 * A yes/no flag. The value is a {@link Boolean} and never <b>null</b>.
 * The format "yesno" shows two radio buttons with yes first, "noyes" the
 * same with no first; any other format shows a check box.
 */
class ParameterBoolean extends Parameter {

	/**
	 * Returns a check box or a pair of radio buttons, as the format asks.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		String format = definition.getFormat();
		// Comparing against the literal lets a null format fall through to the check box.
		if ("yesno".equals(format)) {
			return new BooleanRadioEditor(this, true);
		} else if ("noyes".equals(format)) {
			return new BooleanRadioEditor(this, false);
		}
		return new BooleanCheckBoxEditor(this);
	}

	/**
	 * A new flag is off.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		return Boolean.FALSE;
	}

	/**
	 * Turns the value (a Boolean, a text such as "true" from the model, or
	 * <b>null</b>) into a Boolean.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#convertValue(java.lang.Object)
	 */
	@Override
	protected Object convertValue(Object value) {
		// The result is always a Boolean, so the value is never null.
		return Boolean.valueOf(Values.toBoolean(value));
	}
}
