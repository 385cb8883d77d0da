/*
 * A Transferable that offers no flavors: it lists none, supports none and throws
 * UnsupportedFlavorException for any request; ObjectTransferable.emptyTransferable hands it out.
 */
package app.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The empty transferable.
 */
final class EmptyTransferable implements Transferable {

	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[0] ;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
	    return false;
	}

	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		throw new UnsupportedFlavorException(flavor);
	}

}
