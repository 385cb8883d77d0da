/*
 * Mouse handler for the owner's address tree. On a popup trigger it selects the node under the
 * cursor and shows the owner's address popup at the click point. On a double click on a node it
 * passes that node to the owner's modifyAddress.
 */
package ui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import app.model.AddressNode;

final class AddressTreeMouseAdapter extends PopupMouseAdapter {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	AddressTreeMouseAdapter(MainWindow owner) {
		super();
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	protected final void onPopup(MouseEvent e) {
		TreePath path= this.owner.addressTree.getPathForLocation(e.getX(), e.getY());
		// A path of null, from a click on empty space, clears the selection, and the popup is then
		// built for a null node.
		this.owner.addressTree.setSelectionPath(path);
		AddressNode node= (path == null ? null : (AddressNode)path.getLastPathComponent());
		JPopupMenu menu= this.owner.createAddressPopup(node);
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	protected final void onDoubleClick(MouseEvent e) {
		TreePath path= this.owner.addressTree.getPathForLocation(e.getX(), e.getY());
		// Double clicks outside every row are ignored.
		if (path != null) {
			AddressNode node= (AddressNode)path.getLastPathComponent();
			this.owner.modifyAddress(node);
		}
	}

}
