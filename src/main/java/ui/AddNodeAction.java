/*
 * Swing action that passes the project tree's selected node, cast to SectionNode, to the owning
 * window's addNode; with no selection the call does nothing.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class AddNodeAction extends AbstractAction {
    private MainWindow owner;

    AddNodeAction(MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Add a section below the selected node
        TreePath path;
        if ((path = owner.projectTree.getSelectionPath()) != null) {
            owner.addNode((SectionNode) path.getLastPathComponent());
        }
    }
}
