/*
 * Edits a decimal parameter through a DoubleField; the TextParameterEditor constructor calls
 * createField, which turns the definition's bounds and optional flag into the field's range,
 * tooltip and empty-input rule.
 */
package com.jalrerio.knxview.config.model.params;

import app.format.DoubleField;
import app.format.FormattedFieldWithFormatter;
import xmlmodel.Parameter;

/**
 * A parameter editor for decimal numbers.
 * 
 */
final class DoubleParameterEditor extends TextParameterEditor {
	/**
	 * Default constructor.
	 */
	DoubleParameterEditor(ParameterNumberDouble doubleParam) {
		super(doubleParam);
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.TextParameterEditor#createField(xmlmodel.Parameter)
	 */
	@Override
	protected final FormattedFieldWithFormatter createField(Parameter param) {
		Double min = param.getMinimum();
		Double max = param.getMaximum();
		// A missing bound widens to the full finite double range; -Double.MAX_VALUE is used
		// because Double.MIN_VALUE is the smallest positive value.
		double minimum = min == null ? -Double.MAX_VALUE : min.doubleValue();
		double maximum = max == null ? Double.MAX_VALUE : max.doubleValue();
		DoubleField field = new DoubleField();
		field.setRange(minimum, maximum);
		field.updateTooltip(min, max);
		field.setAllowEmpty(param.isOptional());
		return field;
	}
}
