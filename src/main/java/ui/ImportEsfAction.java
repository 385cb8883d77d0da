/*
 * Action holding a MainWindow owner. Each trigger ignores the event and calls the owner's
 * importAddresses with ImportFormat.ESF, the same entry point that ImportKnxprojAction reaches
 * with KNXPROJ.
 */
package ui;

import java.awt.event.ActionEvent;

final class ImportEsfAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ImportEsfAction(MainWindow owner, String name) {
		super(name);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.importAddresses(ImportFormat.ESF);
	}
}
