/*
 * Swing action bound to a MainWindow owner. Each trigger ignores the event and calls the owner's
 * convertProject with false, which is the only difference from EncodeProjectAction.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DecodeProjectAction extends AbstractAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	DecodeProjectAction(MainWindow owner, String name) {
		super(name);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.convertProject(false);
	}
}
