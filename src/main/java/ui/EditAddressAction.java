/*
 * Named Swing action that hands the address tree's selected node, cast to AddressNode, to the
 * owning window's modifyAddress for editing. Without a selection it does nothing.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.model.AddressNode;

final class EditAddressAction extends AbstractAction {
    private MainWindow owner;
    
    EditAddressAction(MainWindow owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Edit the selected address
        TreePath path;
        if ((path = owner.addressTree.getSelectionPath()) != null) {
            owner.modifyAddress((AddressNode) path.getLastPathComponent());
        }
    }
}
