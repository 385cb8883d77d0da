/*
 * Moves the project tree's selected node down by passing it to MainWindow.moveNodeDown.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class MoveNodeDownAction extends AbstractAction {
	private MainWindow owner;

	MoveNodeDownAction(MainWindow owner, String name, Icon icon) {
		super(name, icon);
		this.owner = owner;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		TreePath path;
		// With no selection, nothing happens. If the selected node is not a SectionNode, the cast
		// throws ClassCastException.
		if (null != (path = owner.projectTree.getSelectionPath())) {
			owner.moveNodeDown((SectionNode) path.getLastPathComponent());
		}
	}
}
