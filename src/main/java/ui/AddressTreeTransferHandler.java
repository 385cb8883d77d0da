/*
 * Drag-and-drop handler for the address tree. A drag exports the selected node only when it is
 * addressable. A drop is accepted only onto an addressable AddressNode, which is then linked to
 * the dropped CommObject through the controller. The source flavor given to the superclass
 * describes what is exported, while the separate target flavor is the one checked and read on
 * import.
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

final class AddressTreeTransferHandler extends ObjectTransferHandler {
    private MainWindow owner;
    private DataFlavor flavor;
    
    AddressTreeTransferHandler(MainWindow owner, DataFlavor sourceFlavor, DataFlavor targetFlavor) {
    	super(sourceFlavor);
        this.owner = owner;
        this.flavor = targetFlavor;
    }
    
    @Override
    protected final Object createPayload() {
    	// Returning null for a non-addressable node means nothing is offered for export.
    	Object node = owner.addressTree.getSelectionPath().getLastPathComponent();
    	if (((AddressNode) node).isAddressable()) {
    		return node;
    	}
        return null;
    }
    
    @Override
    public final boolean canImport(TransferHandler.TransferSupport support) {
        // Only real drops are accepted, so clipboard pastes into this tree are refused.
        if (!support.isDrop()) {
            return false;
        }

        if (!support.isDataFlavorSupported(flavor)) {
            return false;
        }

        //Check the drop location
        JTree.DropLocation dropLoc = (JTree.DropLocation) support.getDropLocation();
        TreePath path = dropLoc.getPath();
        
        //A drop needs a target path
        if (path == null) {
            return false;
        }
        
        //Must be an addressable node
        Object targetNode = path.getLastPathComponent();
        // This instanceof test guards the AddressNode cast on the next check and the one in
        // importData.
        if (!(targetNode instanceof AddressNode)) {
        	return false;
        }
        if (!((AddressNode)targetNode).isAddressable()) {
        	return false;
        }

        //If we got here, allow the import
        return true;
    }

    @Override
    public final boolean importData(TransferHandler.TransferSupport support) {
        // Re-running canImport guarantees a non-null path whose last component is an addressable
        // AddressNode before the cast below.
        if (!canImport(support)) {
            return false;
        }

        //Fetch the drop location
        JTree.DropLocation dropLoc = (JTree.DropLocation) support.getDropLocation();
        TreePath path = dropLoc.getPath();
        
        //Should be an addressable node
        AddressNode targetNode = (AddressNode) path.getLastPathComponent();

        try {
        	//Get the dropped object
        	CommObject obj = (CommObject) support.getTransferable().getTransferData(flavor);
            
            //Link the item to the target node
            owner.controller.linkItems(targetNode, obj);
            
            return true;
        } catch (Exception e) {
            Log.logException(e);
            return false;
        }
    }
   
}
