/*
 * Toggle action for the help window. Its selected state starts from the ui.help.show config
 * property, and each invocation shows or hides the window to match.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import app.AppConfig;

final class ShowHelpAction extends BaseAction {
	private MainWindow owner;
	
	ShowHelpAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
		putValue(Action.SELECTED_KEY, AppConfig.getBooleanProperty("ui.help.show"));
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Boolean.TRUE.equals treats a missing or null selected value as false.
		boolean selected = Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
		owner.getHelpWindow().setVisible(selected);
	}

}
