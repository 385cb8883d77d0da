/*
 * Mouse handler for the owner's project tree. On a popup trigger it selects the node under the
 * cursor and shows the popup the owner builds for it; double clicks fall to the base class's empty
 * handler.
 */
package ui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class ProjectTreeMouseAdapter extends PopupMouseAdapter {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	ProjectTreeMouseAdapter(MainWindow owner) {
		super();
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	protected final void onPopup(MouseEvent e) {
		TreePath path= this.owner.projectTree.getPathForLocation(e.getX(), e.getY());
		// A click on empty space clears the selection, and the popup is then built for a null
		// node.
		this.owner.projectTree.setSelectionPath(path);
		SectionNode node= (path == null ? null : (SectionNode)path.getLastPathComponent());
		JPopupMenu menu= this.owner.createProjectPopup(node);
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

}
