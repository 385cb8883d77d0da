package ui;

import java.awt.event.ActionEvent;

final class ExportAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ExportAction(MainWindow owner, String name) {
		super(name);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.importAddresses(ViewMode.MODE_SINGLE);
	}
}
