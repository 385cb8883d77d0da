package ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.model.ConfigNode2;

final class ProjectTreeSelectionListener implements TreeSelectionListener {
    private MainWindow owner;
    
    ProjectTreeSelectionListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        ConfigNode2 node;
        
        if (path != null) {
            node = (ConfigNode2) path.getLastPathComponent();
            owner.addressTree.clearSelection();
        }
        else {
            node = null;
        }
        
        owner.setSelectedProjectNode(node);
    }
}
