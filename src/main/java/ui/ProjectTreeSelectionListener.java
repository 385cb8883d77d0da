/*
 * Reacts to selection changes by passing the newly selected node to the owning window's
 * setSelectedProjectNode, or null when the selection is removed.
 */
package ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class ProjectTreeSelectionListener implements TreeSelectionListener {
    private MainWindow owner;
    
    ProjectTreeSelectionListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        SectionNode node;
        
        if (path != null) {
            node = (SectionNode) path.getLastPathComponent();
            // Selecting here clears the address tree, so only one of the two trees holds a
            // selection; AddressTreeSelectionListener does the reverse.
            owner.addressTree.clearSelection();
        }
        else {
            node = null;
        }
        
        owner.setSelectedProjectNode(node);
    }
}
