/*
 * Action whose only work, each time it fires, is to call importEasytool on the owning MainWindow.
 */
package ui;

import java.awt.event.ActionEvent;

final class ImportEasytoolAction extends BaseAction {
	private MainWindow owner;
	
	ImportEasytoolAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.importEasytool();
	}

}
