package com.jalrerio.knxview.config.model.params;

import app.format.EmailField;
import app.format.FormattedFieldWithFormatter;

/**
 * A sub-area for format Email.
 */
final class EmailEditor extends TextParameterEditor {
    /**
     * Initialise this parameter editor.
     *
     * @param p the parameter for this editor.
     */
    EmailEditor(ParameterEmail p) {
        super(p);
    }

    /**
     * @see TextParameterEditor#createField(xmlmodel.Parameter)
     */
    @Override
    protected final FormattedFieldWithFormatter createField(xmlmodel.Parameter parameter) {
        Double maximum = parameter.getMaximum();
        // With no maximum the field gets -1. A maximum is truncated by intValue, so 40.9 gives 40.
        int value = maximum == null ? -1 : maximum.intValue();
		return new EmailField(value);
    }
}
