/*
 * Swing action bound to a MainWindow owner. Each trigger ignores the event and calls the owner's
 * convertProject with true, which is the only difference from DecodeProjectAction.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EncodeProjectAction extends AbstractAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	EncodeProjectAction(MainWindow owner, String name) {
		super(name);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.convertProject(true);
	}
}
