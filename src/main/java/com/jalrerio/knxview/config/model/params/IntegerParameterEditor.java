/*
 * Edits an integer parameter through a LongField; the TextParameterEditor constructor calls
 * createField, which turns the definition's Double bounds into a long range, tooltip and
 * empty-input rule.
 */
package com.jalrerio.knxview.config.model.params;

import app.format.FormattedFieldWithFormatter;
import app.format.LongField;
import xmlmodel.Parameter;

/**
 * A parameter editor for integer numbers.
 * 
 */
final class IntegerParameterEditor extends TextParameterEditor {
	/**
	 * Default constructor.
	 */
	IntegerParameterEditor(ParameterNumberInteger intParam) {
		super(intParam);
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.TextParameterEditor#createField(xmlmodel.Parameter)
	 */
	@Override
	protected final FormattedFieldWithFormatter createField(Parameter param) {
		Double min = param.getMinimum();
		Double max = param.getMaximum();
		// intValue truncates toward zero, so a defined minimum of 2.7 becomes 2 and a maximum of
		// -1.5 becomes -1.
		long minimum = min == null ? -Integer.MIN_VALUE : min.intValue();
		long maximum = max == null ? Integer.MAX_VALUE : max.intValue();
		LongField field = new LongField();
		field.setRange(minimum, maximum);
		// The tooltip shows only bounds the definition sets, passing null for a missing one.
		field.updateTooltip(min == null ? null : minimum, max == null ? null : maximum);
		field.setAllowEmpty(param.isOptional());
		return field;
	}
}
