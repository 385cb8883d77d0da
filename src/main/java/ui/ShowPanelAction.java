package ui;

import java.awt.event.ActionEvent;

import app.dialog.DeviceSearchDialog;

final class ShowPanelAction extends BaseAction {
	private MainWindow owner;
	
	ShowPanelAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (null == owner.deviceSearchDialog) {
			owner.deviceSearchDialog = new DeviceSearchDialog(owner);
		}
		owner.deviceSearchDialog.startSearch();
	}
}
