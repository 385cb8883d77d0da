/*
 * Tree model listener that keeps newly inserted nodes visible and clears the owner's selected node
 * when that node is removed. Insertions are ignored while the owner's controller reports busy.
 * Each inserted child goes to the address tree if it is an AddressNode and to the project tree
 * otherwise. Structure and content changes are ignored.
 */
package ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import app.model.AddressNode;
import app.model.SectionNode;

final class TreeExpandListener implements TreeModelListener {

	// -----------------------------------------------------------------------------------------

	private MainWindow owner;

	// -----------------------------------------------------------------------------------------

	TreeExpandListener(final MainWindow owner) {
		this.owner= owner;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void treeStructureChanged(TreeModelEvent e) {}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void treeNodesInserted(TreeModelEvent e) {
		if (this.owner.controller.isBusy()) {
			return;
		}

		for (Object c : e.getChildren()) {
			FolderTree tree= (c instanceof AddressNode ? this.owner.addressTree : this.owner.projectTree);
			SectionNode node= (SectionNode)c;
			SectionNode n= node;
			// For example, inserting a leaf under P expands P so the leaf shows, and inserting a
			// non-leaf N expands N itself. A leaf without a parent is expanded as it is.
			node= (SectionNode)node.getParent();
			// expand the parent of an inserted leaf, otherwise the inserted node itself
			if (n.isLeaf() && node != null) {
				n= node;
			}
			tree.expandPath(new TreePath(n.getPath()));
		}
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void treeNodesChanged(TreeModelEvent e) {}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void treeNodesRemoved(TreeModelEvent e) {
		for (Object c : e.getChildren()) {
			// The comparison is by identity, so only the very object held as selectedNode clears
			// the selection.
			if (c == this.owner.selectedNode) {
				this.owner.setSelectedProjectNode(null);
			}
		}
	}

}
