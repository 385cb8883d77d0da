/*
 * Swing action with a given name and icon. It copies the project tree's selected node to the
 * clipboard through the owning window, and does nothing when no node is selected.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class CopyNodeAction extends AbstractAction {
    private MainWindow owner;
    
    CopyNodeAction(MainWindow owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Copy the selected node to the clipboard
        TreePath path;
        if ((path = owner.projectTree.getSelectionPath()) != null) {
            owner.copyNodeToClipboard((SectionNode) path.getLastPathComponent());
        }
    }
}
