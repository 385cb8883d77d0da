/*
 * Creates the about dialog on first use and keeps it in MainWindow for reuse, then makes it
 * visible each time.
 */
package ui;

import java.awt.event.ActionEvent;

import app.dialog.AboutDialog;

final class ShowDialogAction extends BaseAction {

	private MainWindow owner;

	ShowDialogAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (null == owner.aboutDialog) {
			owner.aboutDialog = new AboutDialog(owner);
		}
		owner.aboutDialog.setVisible(true);
	}

}
