/*
 * Named Swing action with an icon that hands the project tree's selected node to the owning
 * window's deleteNode. When no node is selected the action has no effect.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class DeleteNodeAction extends AbstractAction {
    private MainWindow owner;
    
    DeleteNodeAction(MainWindow owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Delete the selected node
        TreePath path;
        if ((path = owner.projectTree.getSelectionPath()) != null) {
            owner.deleteNode((SectionNode) path.getLastPathComponent());
        }
    }
}
