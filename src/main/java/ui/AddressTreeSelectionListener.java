/*
 * Reacts to selection changes by reporting the newly selected node to the owning window through
 * setSelectedProjectNode, or null when the selection is removed.
 */
package ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class AddressTreeSelectionListener implements TreeSelectionListener {
    private MainWindow owner;
    
    AddressTreeSelectionListener(MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        SectionNode node;
        
        if (path != null) {
            node = (SectionNode) path.getLastPathComponent();
            // Selecting here clears the project tree, so only one of the two trees holds a
            // selection; ProjectTreeSelectionListener does the reverse.
            owner.projectTree.clearSelection();
        }
        else {
            node = null;
        }
        
        owner.setSelectedProjectNode(node);
    }
}
