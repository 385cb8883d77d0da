package ui;

import java.awt.event.ActionEvent;

final class ModeThreeAction extends BaseAction {
	private MainWindow owner;
	
	ModeThreeAction(MainWindow owner, String name) {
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
