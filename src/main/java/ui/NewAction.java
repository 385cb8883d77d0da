/*
 * Action that fetches a message by key on each trigger and asks the user to confirm it. Only when
 * the user agrees does it call refresh on the owner's controller; declining leaves everything as
 * it was.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import app.i18n.Messages;

final class NewAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	NewAction(MainWindow owner, String text, Icon icon) {
		super(text, icon);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		String msg= Messages.translateOrDefault("mainWindow.new.confirm");
		if (Dialogs.confirm(this.owner, msg)) {
			this.owner.controller.refresh();
		}
	}
}
