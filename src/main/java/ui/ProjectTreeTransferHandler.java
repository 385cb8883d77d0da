/*
 * Drag-and-drop handler for the project tree. A drag exports the selected node only if it is a
 * CommObject. A drop is accepted only when the data offers the node flavor and lands on a
 * CommObject. An accepted drop reads an AddressNode from the transferable and asks the controller
 * to link it to the target.
 */
package ui;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import app.model.AddressNode;
import app.model.CommObject;
import app.swing.ObjectTransferHandler;
import util.log.Log;

final class ProjectTreeTransferHandler extends ObjectTransferHandler {
	private MainWindow owner;
	/**
	 * Flavor used for drops, separate from the object flavor passed to the superclass for exports.
	 */
	private DataFlavor nodeFlavor;
	
	
	ProjectTreeTransferHandler(MainWindow owner, DataFlavor objectFlavor, DataFlavor nodeFlavor) {
		super(objectFlavor);
		this.owner = owner;
		this.nodeFlavor = nodeFlavor;
	}
	
	/**
	 * @see app.swing.ObjectTransferHandler#createPayload()
	 */
	@Override
	protected final Object createPayload() {
		Object lastPath;
		// Any selection that is not a CommObject yields a null payload.
		if ((lastPath = owner.projectTree.getSelectionPath().getLastPathComponent()) instanceof CommObject) {
			return lastPath;
		}
		return null;
	}


	/**
	 * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler$TransferSupport)
	 */
	@Override
	public final boolean canImport(TransferHandler.TransferSupport support) {
		TreePath path;
		if (!support.isDrop()) {
			return false;
		}
		// Only data offering nodeFlavor is accepted here, not the object flavor given to the
		// superclass.
		if (!support.isDataFlavorSupported(this.nodeFlavor)) {
			return false;
		}
		
		JTree.DropLocation dest = (JTree.DropLocation) support.getDropLocation();
		if ((null != (path = dest.getPath())) && (path.getLastPathComponent() instanceof CommObject)) {
			return true;
		}
		
		return false;
	}

	/**
	 * @see javax.swing.TransferHandler#importData(javax.swing.TransferHandler$TransferSupport)
	 */
	@Override
	public final boolean importData(TransferHandler.TransferSupport support) {
		TreePath path;
		
		// Running canImport again ensures the drop path is non-null and ends in a CommObject, so
		// the cast below succeeds.
		if (!canImport(support)) {
			return false;
		}
		
		JTree.DropLocation dest = (JTree.DropLocation) support.getDropLocation();
		path = dest.getPath();
		CommObject commObject = ((CommObject) path.getLastPathComponent());
		AddressNode node;
		
		// A failure while reading the node or linking it is logged and reported as a failed import
		// by returning false.
		try {
			node = (AddressNode) support.getTransferable().getTransferData(this.nodeFlavor);
			owner.controller.linkItems(node, commObject);
		}
		catch (Exception e) {
			Log.logException(e);
			return false;
		}
		
		return true;
	}
}
