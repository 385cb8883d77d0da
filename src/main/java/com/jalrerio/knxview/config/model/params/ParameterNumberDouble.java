package com.jalrerio.knxview.config.model.params;

/**
 * A text box for decimal numbers. The value is a {@link Double}, or
 * <b>null</b> when the parameter is optional and empty.
 */
class ParameterNumberDouble extends ParameterText {

	/**
	 * Returns the editor for this decimal parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new DoubleParameterEditor(this);
	}

	/**
	 * Returns nothing for an optional parameter, otherwise the minimum or 0.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		// An optional number starts empty. Otherwise it starts at the minimum, so it is in range
		// when a minimum is set.
		if (definition.isOptional()) {
			return null;
		}
		Double min = definition.getMinimum();
		return min == null ? Double.valueOf(0) : min;
	}

	/**
	 * Turns numbers and numeric texts into a Double; an empty text is no value.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#convertValue(java.lang.Object)
	 */
	@Override
	protected Object convertValue(Object value) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		} else if (value instanceof String) {
			String text = ((String) value).trim();
			// Whitespace is trimmed first. Text that is not a number, such as "1,5", throws
			// NumberFormatException.
			return text.isEmpty() ? null : Double.valueOf(text);
		}
		// Other types, and null, pass through unchanged.
		return value;
	}
}
