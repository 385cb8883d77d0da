/*
 * Action holding a MainWindow owner. Every trigger calls the owner's exportEsfAddresses and
 * ignores the event; the constructor text is passed on to BaseAction.
 */
package ui;

import java.awt.event.ActionEvent;

final class ExportEsfAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ExportEsfAction(MainWindow owner, String text) {
		super(text);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.exportEsfAddresses();
	}
}
