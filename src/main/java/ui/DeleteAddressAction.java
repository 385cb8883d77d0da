/*
 * Named Swing action with an icon that passes the address tree's selected node, cast to
 * AddressNode, to the owning window's deleteAddress. It does nothing when nothing is selected
 * there.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.model.AddressNode;

final class DeleteAddressAction extends AbstractAction {
    private MainWindow owner;

    DeleteAddressAction(MainWindow owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Delete the selected address (the address tree's delete action)
        TreePath path;
        if ((path = owner.addressTree.getSelectionPath()) != null) {
            owner.deleteAddress((AddressNode) path.getLastPathComponent());
        }
    }
}
