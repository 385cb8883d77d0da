/*
 * Sets the controller's address book to three levels each time it fires. TwoLevelsAction does the
 * same with two levels.
 */
package ui;

import java.awt.event.ActionEvent;

final class ThreeLevelsAction extends BaseAction {
	private MainWindow owner;
	
	ThreeLevelsAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.getAddressBook().setLevels(3);
	}
}
