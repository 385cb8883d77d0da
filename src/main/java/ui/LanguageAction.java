/*
 * Lets the user choose a language through MainWindow.chooseLanguage. Only when that returns true
 * does it show an info dialog with the translated reboot-needed message.
 */
package ui;

import java.awt.event.ActionEvent;

import app.i18n.Messages;

final class LanguageAction extends BaseAction {
	private MainWindow owner;
	
	LanguageAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (MainWindow.chooseLanguage(owner)) {
			Dialogs.showInfo(owner, Messages.translateOrDefault("mainWindow.rebootNeeded"));
		}
	}
}
