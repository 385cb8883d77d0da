package com.jalrerio.knxview.config.model.params;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;

import app.i18n.Messages;
import app.model.DataSize;

/**
 * A disabled text field showing a bit size.
 */
final class BitSizeEditor extends ParameterEditor {
    /**
     * The text field.
     */
    private JTextField textField;

    /**
     * Initialise this parameter editor.
     *
     * @param p the parameter for this editor.
     */
    BitSizeEditor(ParameterBitSize p) {
        super(p);
        this.textField = new JTextField();
        // The field is disabled so it only displays the size. No value ever flows back from it to
        // the parameter.
        this.textField.setEnabled(false);
        this.textField.setBackground(Color.white);
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        return textField;
    }

    /**
     * Show the given size in bytes or in bits.
     *
     * @param o the bit size value.
     */
    @Override
    public final void updateValue(Object o) {
        DataSize a = (DataSize) o;
        String text;
        // A null size clears the field instead of failing.
        if (a == null) {
            text = "";
        }
        else if (a.isBytes()) {
            text = Messages.format("bitSize.bytes", a.getBytes());
        }
        else {
            text = Messages.format("bitSize.bits", a.getBits());
        }
        textField.setText(text);
    }
}
