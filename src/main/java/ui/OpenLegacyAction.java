/*
 * Action holding a MainWindow owner. Each trigger calls the owner's openProject with true, while
 * OpenAction calls the same method with false. The text and icon go to BaseAction.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class OpenLegacyAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	OpenLegacyAction(MainWindow owner, String text, Icon icon) {
		super(text, icon);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.openProject(true);
	}
}
