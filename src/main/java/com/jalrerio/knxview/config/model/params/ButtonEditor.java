/*
 * Shows the parameter as one button captioned with the translated info text of its definition. A
 * click goes through ButtonClickListener, which applies a null value so the validator runs but
 * listeners are not notified.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.i18n.Messages;

/**
 * A button widget editor.
 */
final class ButtonEditor extends ParameterEditor {
    /**
     * The container.
     */
    private final JPanel panel;

    /**
     * Initialise this editor.
     *
     * @param parameter the parent parameter.
     */
    ButtonEditor(Parameter parameter) {
        super(parameter);
        String info = parameter.definition.getInfo();
        JButton button = new JButton(Messages.translateOrDefault(info));
        button.addActionListener(new ButtonClickListener(this));
        button.setMargin(new Insets(3, 12, 3, 12));

        this.panel = new JPanel();
        this.panel.setLayout(new BorderLayout());
        // BorderLayout.WEST keeps the button at its preferred width on the left instead of
        // stretching it across the panel.
        this.panel.add(button, BorderLayout.WEST);
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        return panel;
    }
}
