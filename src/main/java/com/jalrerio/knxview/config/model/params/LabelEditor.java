/*
 * Shows the parameter as a fixed label. If the value names an icon that Icons.getIcon finds, the
 * label shows that icon. Otherwise it shows the translated value text, or the translated display
 * name when the value is null.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import app.i18n.Messages;
import ui.Icons;

/**
 * A label showing either an icon or a translated text.
 */
final class LabelEditor extends ParameterEditor {
    /**
     * The label.
     */
    private final JLabel label;

    /**
     * Initialise this editor.
     *
     * @param parameter the parent parameter.
     */
    LabelEditor(Parameter parameter) {
        super(parameter);
        String text = (String) parameter.getValue();
        ImageIcon icon = text != null ? Icons.getIcon(text) : null;
        if (icon != null) {
            this.label = new JLabel(icon, JLabel.LEFT);
        }
        else {
            String labelText = text != null ? text : parameter.definition.getDisplayName();
            this.label = new JLabel(Messages.translateOrDefault(labelText));
            // Only the text form can be coloured: a definition whose format is "warning" turns the
            // text red, while an icon label keeps the default colours.
            if ("warning".equals(parameter.definition.getFormat())) {
                this.label.setForeground(Color.red);
            }
        }
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        return this.label;
    }

    /**
     *
     * @see ParameterEditor#getLayoutType()
     */
    @Override
    public final int getLayoutType() {
        return 5;
    }
}
