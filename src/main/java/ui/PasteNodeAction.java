/*
 * Named Swing action with an icon that asks the owning window to paste the clipboard's node at the
 * project tree's selected node, and does nothing without a selection.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.model.SectionNode;

final class PasteNodeAction extends AbstractAction {
    private MainWindow owner;

    PasteNodeAction(MainWindow owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Paste a node from the clipboard at the current position
        TreePath path;
        if ((path = owner.projectTree.getSelectionPath()) != null) {
            owner.pasteNodeFromClipboard((SectionNode) path.getLastPathComponent());
        }
    }
}
