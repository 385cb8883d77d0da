/*
 * Sets the controller's address book to two levels each time it fires, the counterpart of
 * ThreeLevelsAction.
 */
package ui;

import java.awt.event.ActionEvent;

final class TwoLevelsAction extends BaseAction {
	private MainWindow owner;
	
	TwoLevelsAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.getAddressBook().setLevels(2);
	}
}
