package com.jalrerio.knxview.config.model.params;

/**
 * A text box for whole numbers. The value is a {@link Long}, or <b>null</b>
 * when the parameter is optional and empty.
 */
class ParameterNumberInteger extends ParameterText {

	/**
	 * Returns the editor for this integer parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new IntegerParameterEditor(this);
	}

	/**
	 * Returns nothing for an optional parameter, otherwise the minimum or 0.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		if (definition.isOptional()) {
			return null;
		}
		Double min = definition.getMinimum();
		// A fractional minimum is truncated toward zero: 2.7 gives 2, and -2.7 gives -2.
		return Long.valueOf(min == null ? 0 : min.longValue());
	}

	/**
	 * Turns numbers and numeric texts into a Long; an empty text is no value.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#convertValue(java.lang.Object)
	 */
	@Override
	protected Object convertValue(Object value) {
		if (value instanceof Number) {
			// Any Number is truncated: 3.9 gives 3.
			return Long.valueOf(((Number) value).longValue());
		} else if (value instanceof String) {
			String text = ((String) value).trim();
			// The text is parsed as a double first, so "3.9" gives 3 and "1e3" gives 1000. Values
			// beyond the long range become Long.MAX_VALUE or Long.MIN_VALUE.
			return text.isEmpty() ? null : Long.valueOf(Double.valueOf(text).longValue());
		}
		return value;
	}
}
