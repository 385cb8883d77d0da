/*
 * Creates the resource monitor dialog on first use and stores it in MainWindow, so later
 * invocations reuse the same instance, then refreshes it every time.
 */
package ui;

import java.awt.event.ActionEvent;

import app.dialog.ResourceMonitorDialog;

final class ResourceMonitorAction extends BaseAction {
	private MainWindow owner;
	
	ResourceMonitorAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (null == owner.resourceMonitorDialog) {
			owner.resourceMonitorDialog = new ResourceMonitorDialog(owner.controller,
					owner);
		}
		owner.resourceMonitorDialog.refresh();
	}
}
