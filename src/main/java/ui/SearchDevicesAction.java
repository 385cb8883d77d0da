/*
 * Creates the device search dialog on first use and caches it in MainWindow, then starts a search
 * on it each time the action fires.
 */
package ui;

import java.awt.event.ActionEvent;

import app.dialog.DeviceSearchDialog;

final class SearchDevicesAction extends BaseAction {
	private MainWindow owner;
	
	SearchDevicesAction(MainWindow owner, String name) {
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
