/*
 * Named action tied to one FolderTree that expands or collapses every node of it; the direction is
 * fixed when the action is created.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TreeExpandAction extends AbstractAction {
    private FolderTree tree;
    private boolean expand;

    TreeExpandAction(FolderTree tree, String name, boolean expand) {
        super(name);
        this.tree = tree;
        this.expand = expand;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        //Expand all or collapse all
        tree.setAllExpanded(expand);
    }
}
