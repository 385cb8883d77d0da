package com.jalrerio.knxview.config.model.params;

import app.format.DigitMaskField;
import app.format.FormattedFieldWithFormatter;

/**
 * A sub-area for format Dtmf.
 */
final class DtmfEditor extends TextParameterEditor {
    /**
     * Initialise this parameter editor.
     *
     * @param p the parameter for this editor.
     */
    DtmfEditor(ParameterDtmf p) {
        super(p);
    }

    /**
     * @see TextParameterEditor#createField(xmlmodel.Parameter)
     */
    @Override
    protected final FormattedFieldWithFormatter createField(xmlmodel.Parameter definition) {
        Double maximum = definition.getMaximum();
        // With no maximum the field allows 10 digits. A maximum is truncated, so 12.7 gives 12.
        double value = maximum == null ? 10 : maximum.doubleValue();
        return new DigitMaskField((int) value);
    }
}
