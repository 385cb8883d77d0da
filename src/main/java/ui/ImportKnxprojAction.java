/*
 * Action holding a MainWindow owner. Each trigger ignores the event and calls the owner's
 * importAddresses with ImportFormat.KNXPROJ, the same entry point that ImportEsfAction reaches
 * with ESF.
 */
package ui;

import java.awt.event.ActionEvent;

final class ImportKnxprojAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ImportKnxprojAction(MainWindow owner, String text) {
		super(text);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.importAddresses(ImportFormat.KNXPROJ);
	}

}
