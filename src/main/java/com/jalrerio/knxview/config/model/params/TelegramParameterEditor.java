package com.jalrerio.knxview.config.model.params;

import app.format.FormattedFieldWithFormatter;
import app.format.TelegramField;
import xmlmodel.Parameter;

/**
 * A parameter editor based on a text field of telegrams.
 * 
 */
final class TelegramParameterEditor extends TextParameterEditor {

	/**
	 * Default constructor.
	 */
	TelegramParameterEditor(ParameterTelegram teleParam) {
		super(teleParam);
	}
	
	/**
	 * 
	 * @see com.jalrerio.knxview.config.model.params.TextParameterEditor#createField(xmlmodel.Parameter)
	 */
	@Override
	protected final FormattedFieldWithFormatter createField(Parameter param) {
		// Only the optional flag comes from the parameter; its minimum and maximum are not used.
		return new TelegramField(true, param.isOptional());
	}
}
