package com.jalrerio.knxview.config.model.params;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A single check box used to represent a boolean value.
 */
final class BooleanCheckBoxEditor extends ParameterEditor {
    /**
     * The check box widget.
     */
    final JCheckBox checkBox;

    /**
     * Initialise this editor.
     *
     * @param parameter the parent parameter.
     */
    BooleanCheckBoxEditor(ParameterBoolean parameter) {
        super(parameter);
        // The action reads the checkBox field only when it is clicked. By then the field is
        // assigned on the next line.
        CheckBoxAction action = new CheckBoxAction(this, parameter);
        checkBox = new JCheckBox(action);
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        return checkBox;
    }

    /**
     * @see ParameterEditor#updateValue(java.lang.Object)
     */
    @Override
    public final void updateValue(Object value) {
        // The value must be a non-null Boolean. Null fails on unboxing.
        checkBox.setSelected(((Boolean) value).booleanValue());
    }

    /**
     * Enable or disable a check box.
     *
     * @see ParameterEditor#setReadOnly(boolean)
     */
    @Override
    public final void setReadOnly(boolean readOnly) {
        // Read-only disables the box rather than hiding it.
        checkBox.setEnabled(!readOnly);
    }
}
