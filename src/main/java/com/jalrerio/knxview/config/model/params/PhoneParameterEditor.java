package com.jalrerio.knxview.config.model.params;

import app.format.FormattedFieldWithFormatter;
import app.format.SignedNumberField;
import xmlmodel.Parameter;

/**
 * A parameter editor based on the phone number field.
 * 
 */
final class PhoneParameterEditor extends TextParameterEditor {
	/**
	 * Default constructor.
	 */
	PhoneParameterEditor(ParameterPhone phoneParam) {
		super(phoneParam);
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.TextParameterEditor#createField(xmlmodel.Parameter)
	 */
	@Override
	protected final FormattedFieldWithFormatter createField(Parameter param) {
		// The "+" format enables the plus sign in the field
		boolean areaCode = "+".equals(param.getFormat());
		// Only a format of exactly "+" enables it. A maximum is truncated to int, so 999.9 becomes
		// 999; no minimum is used.
		Double max = param.getMaximum();
		int maximum = (int)(max == null ? Integer.MAX_VALUE : max.doubleValue());
		return new SignedNumberField(param.isOptional(), areaCode, maximum);
	}
}
