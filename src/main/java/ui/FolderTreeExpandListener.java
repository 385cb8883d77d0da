package ui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Keeps the root of a folder tree expanded: collapsing the root is vetoed,
 * so that collapsing the whole tree still shows the first level.
 */
final class FolderTreeExpandListener implements TreeWillExpandListener {
    private FolderTree tree;

    /**
     * The tree whose root is compared against on every collapse.
     */
    FolderTreeExpandListener(FolderTree tree) {
        this.tree = tree;
    }

    @Override
    public final void treeWillExpand(TreeExpansionEvent evt) {
        //Expanding is always allowed
    }

    @Override
    public final void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
        //The root stays expanded
        if (evt.getPath().getLastPathComponent() == tree.getModel().getRoot()) {
            // Throwing the veto cancels the collapse; the root is compared by identity.
            throw new ExpandVetoException(evt);
        }
    }
}
