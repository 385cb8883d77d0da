/*
 * Action that keeps its MainWindow owner and, on every trigger, ignores the event and hands
 * control to the owner's exit method; the text goes to BaseAction.
 */
package ui;

import java.awt.event.ActionEvent;

final class ExitAction extends BaseAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ExitAction(MainWindow owner, String text) {
		super(text);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.exit();
	}
}
