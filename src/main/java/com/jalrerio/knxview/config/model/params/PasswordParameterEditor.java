package com.jalrerio.knxview.config.model.params;

import app.format.FormattedFieldWithFormatter;
import app.format.PaddedMaskField;
import xmlmodel.Parameter;

/**
 * A parameter editor based on a padded mask field.
 * 
 */
final class PasswordParameterEditor extends TextParameterEditor {
	PasswordParameterEditor(ParameterPassword passParam) {
		super(passParam);
	}
	@Override
	protected final FormattedFieldWithFormatter createField(Parameter param) {
		// Ignores the parameter's limits and optional flag; every password field gets the same
		// argument.
		return new PaddedMaskField(4);
	}
}
