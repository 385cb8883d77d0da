package com.jalrerio.knxview.config.model.params;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.i18n.Messages;

/**
 * A radio group to show two possible buttons.
 */
final class BooleanRadioEditor extends ParameterEditor {
    /**
     * The yes button.
     */
	private final JRadioButton yesButton;

    /**
    * The no button.
    */
	private final JRadioButton noButton;

	/**
	 * The panel holding the radio buttons.
	 */
	private final JPanel panel;

	/**
	 * Initialise this editor.
	 *
	 * @param parameter the parent parameter.
	 * @param yesFirst  <b>true</b> if the yes button should be first, otherwise false.
	 */
	BooleanRadioEditor(ParameterBoolean parameter, boolean yesFirst) {
	    super(parameter);

		// create buttons and actions
		Action yes = new YesAction(this, Messages.translateOrDefault("general.yes"), parameter);
		// Both actions write through setValue, so a click runs the validator and also notifies the
		// listeners.
		Action no = new NoAction(this, Messages.translateOrDefault("general.no"), parameter);

		yesButton = new JRadioButton(yes);
		noButton = new JRadioButton(no);
		// The group makes the two buttons mutually exclusive. Selecting one in updateValue
		// therefore deselects the other.
		ButtonGroup bg = new ButtonGroup();
		bg.add(yesButton);
		bg.add(noButton);

		// create panel
		panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
		panel.setLayout(new FlowLayout(
			FlowLayout.LEFT, 10, 10));
		// Only the order depends on yesFirst; both buttons are always added.
		panel.add(yesFirst ? yesButton : noButton);
		panel.add(yesFirst ? noButton : yesButton);
	}

	/**
	 * @see ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return panel;
	}

	/**
	 * Update the radio value into the radio widget.
	 *
	 * @see ParameterEditor#updateValue(java.lang.Object)
	 */
	@Override
	public final void updateValue(Object value) {
		// The value must be a non-null Boolean. True selects yes and false selects no.
		JRadioButton button = ((Boolean) value).booleanValue() ? yesButton : noButton;
		button.setSelected(true);
	}

	/**
	 * Enable or disable the radio buttons in the radio group.
     *
     * @see ParameterEditor#setReadOnly(boolean)
	 */
    @Override
    public final void setReadOnly(boolean readOnly) {
        // Both buttons always share the same enabled state.
        yesButton.setEnabled(!readOnly);
        noButton.setEnabled(!readOnly);
    }
}
