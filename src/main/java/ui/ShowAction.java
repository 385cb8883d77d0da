package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowAction extends AbstractAction {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ShowAction(MainWindow owner, String name) {
		super(name);
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.convertProject(true);
	}
}
