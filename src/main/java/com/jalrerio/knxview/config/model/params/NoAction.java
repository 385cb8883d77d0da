package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action to set the associated parameter to <b>no</b>.
 */
final class NoAction extends AbstractAction {
    /**
     * The parent parameter.
     */
    private ParameterBoolean parameter;

	/**
	 * Initialise the action.
	 *
	 * @param ignored the editor of the parent parameter.
	 * @param text    the name of the button.
	 * @param parameter the parameter to change on action.
	 */
	NoAction(BooleanRadioEditor ignored, String text, ParameterBoolean parameter) {
	    // The editor argument is not kept.
	    super(text);
	    this.parameter = parameter;
	}

	/**
	 * Set the value of the parameter to <b>no</b>.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Using setValue runs the validator and notifies listeners, so the radio editor is updated
		// too.
		parameter.setValue(Boolean.FALSE);
	}
}
