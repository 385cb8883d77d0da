package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener that applies an empty value to the parameter of a
 * button editor.
 */
final class ButtonClickListener implements ActionListener {
	/**
	 * The editor that owns the button.
	 */
	private ButtonEditor editor;

	/**
	 * Initialise this listener.
	 *
	 * @param editor the editor that owns the button.
	 */
	ButtonClickListener(ButtonEditor editor) {
	    this.editor = editor;
	}

	/**
	 * Apply an empty value to the parameter, which runs its validator.
	 *
	 * @param e the action event.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
	    Parameter parameter = editor.parameter;
	    if (parameter != null) {
	        // Listeners are not notified. Only the validator sees the change, with the value set
	        // to the converted form of null.
	        parameter.applyValue(null, false, true);
	    }
	}
}
