package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action to propagate changes in a check box.
 */
final class CheckBoxAction extends AbstractAction {
    /**
     * The parent parameter.
     */
    private ParameterBoolean parameter;

	/**
	 * The editor holding the check box widget.
	 */
	private BooleanCheckBoxEditor editor;

	/**
	 * Initialise the action.
	 *
	 * @param editor    the editor holding the check box.
	 * @param parameter the parent parameter.
	 */
	CheckBoxAction(BooleanCheckBoxEditor editor, ParameterBoolean parameter) {
	    super();
	    this.editor = editor;
		this.parameter = parameter;
	}

	/**
	 * Acknowledge a change in the toggle state.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The validator runs but listeners are not notified. Listeners include this editor, and
		// the box already shows the new state.
		parameter.setValueSilently(Boolean.valueOf(editor.checkBox.isSelected()), false);
	}
}
