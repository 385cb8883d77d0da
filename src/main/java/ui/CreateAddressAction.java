/*
 * Swing action, without a name or icon of its own, that passes the address tree's selected node to
 * the owning window's createAddress. It is ignored without a selection.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.model.AddressNode;

final class CreateAddressAction extends AbstractAction {
	private MainWindow owner;

    CreateAddressAction(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Create an address below the selected address node
        TreePath path;
        if ((path = owner.addressTree.getSelectionPath()) != null) {
            owner.createAddress((AddressNode) path.getLastPathComponent());
        }
    }
}
