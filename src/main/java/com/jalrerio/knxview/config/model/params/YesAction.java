package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action to set the associated parameter to <b>yes</b> when it is performed.
 */
final class YesAction extends AbstractAction {
    /**
     * The parameter to update.
     */
    private ParameterBoolean parameter;

	/**
	 * Initialise the action.
	 *
	 * @param ignored the editor of the parent parameter.
	 * @param text    the name of the button.
	 * @param parameter the parameter to change on action.
	 */
	YesAction(BooleanRadioEditor ignored, String text, ParameterBoolean parameter) {
	    // The editor argument is not kept.
	    super(text);
	    this.parameter = parameter;
	}

	/**
	 * Set the value of the parameter to <b>yes</b>.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Using setValue runs the validator and notifies listeners, unlike the check box path,
		// which skips listeners.
		parameter.setValue(Boolean.TRUE);
	}
}
