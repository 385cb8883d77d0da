/*
 * Action that calls the owner's saveProject with false on each trigger; SaveAsAction differs only
 * by passing true. The text and icon are handed to BaseAction.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class SaveAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	SaveAction(MainWindow owner, String text, Icon icon) {
		super(text, icon);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.saveProject(false);
	}
}
