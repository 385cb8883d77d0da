/*
 * Carries one object under exactly one data flavor and returns it only when asked for a flavor
 * equal to that one. emptyTransferable supplies the flavorless counterpart.
 */
package app.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An object transferable.
 */
public final class ObjectTransferable implements java.awt.datatransfer.Transferable {

    private final Object data;
    private final DataFlavor flavor;

    public ObjectTransferable(Object data, DataFlavor flavor) {
        this.data = data;
        this.flavor = flavor;
    }

    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { flavor };
    }

    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        return this.flavor.equals(flavor);
    }

    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any other flavor, including null, fails equals and throws UnsupportedFlavorException.
        if (this.flavor.equals(flavor)) {
            return data;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public static Transferable emptyTransferable() {
        return new EmptyTransferable();
    }

}
