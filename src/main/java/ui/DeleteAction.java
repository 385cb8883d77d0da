package ui;

import java.awt.event.ActionEvent;

final class DeleteAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	DeleteAction(MainWindow owner, String text) {
		super(text);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.exportEsfAddresses();
	}
}
