package ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.model.ConfigNode2;

final class AddressTreeSelectionListener implements TreeSelectionListener {
    private MainWindow owner;
    
    AddressTreeSelectionListener(MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        ConfigNode2 node;
        
        if (path != null) {
            node = (ConfigNode2) path.getLastPathComponent();
            owner.projectTree.clearSelection();
        }
        else {
            node = null;
        }
        
        owner.setSelectedProjectNode(node);
    }
}
