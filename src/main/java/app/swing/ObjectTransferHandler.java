/*
 * An export handler that wraps a subclass-supplied object in an ObjectTransferable under a single
 * data flavor. The flavor is either given directly or built by StringUtil.localObjectFlavor from a
 * class. When it is null, the handler offers no actions and creates no transferable.
 */
package app.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import net.pelraro.StringUtil;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A transfer handler that transfers objects.
 */
public abstract class ObjectTransferHandler extends TransferHandler {

    private final DataFlavor flavor;

    public ObjectTransferHandler(Class type) {
        this.flavor = StringUtil.localObjectFlavor(type);
    }

    public ObjectTransferHandler(DataFlavor flavor) {
        this.flavor = flavor;
    }

    protected abstract Object createPayload();

    public int getSourceActions(JComponent c) {
        // Only moves are offered, and a null flavor turns export off.
        return flavor != null ? TransferHandler.MOVE : TransferHandler.NONE;
    }

    protected Transferable createTransferable(JComponent c) {
        if (this.flavor == null) {
            return null;
        }
        Object payload = createPayload();
        // A null payload yields no transferable, so nothing is exported.
        if (payload == null) {
            return null;
        }
        return new ObjectTransferable(payload, this.flavor);
    }

    protected void exportDone(JComponent c, Transferable t, int action) {
        // Nothing to do after export.
    }

}
