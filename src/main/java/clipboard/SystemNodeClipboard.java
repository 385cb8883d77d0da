/*
 * Implements NodeClipboard on top of the system clipboard, wrapping each key/value pair in a
 * ClipboardPayload tagged with its own data flavor. The clipboard is read again for each getter,
 * so the key and the value come from two separate reads. The owned flag records whether this
 * object set the current contents, and clear does nothing when another program has replaced them.
 */
package clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import app.swing.ObjectTransferable;
import util.log.Log;

public final class SystemNodeClipboard implements ClipboardOwner,
                                                  NodeClipboard {
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Only contents of this flavor count; data of any other flavor makes hasValue false and the
     * getters fail.
     */
    private DataFlavor flavor = new DataFlavor(ClipboardPayload.class,
                                               "acme-config Object");

    /**
     * Becomes true on store and false when the clipboard reports, through lostOwnership, that
     * another owner took over.
     */
    private boolean owned;

    @Override
    public final boolean hasValue() {
        return clipboard.isDataFlavorAvailable(flavor);
    }

    @Override
    public final String getKey() {
        // Any failure, for example when the clipboard no longer holds this flavor, is logged and
        // turned into a null return instead of propagating.
        try {
            return ((ClipboardPayload) clipboard.getData(flavor)).key;
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }

    @Override
    public final String getValue() {
        try {
            return ((ClipboardPayload) clipboard.getData(flavor)).value;
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }

    @Override
    public final void store(String key, String value) {
        ClipboardPayload payload = new ClipboardPayload(key, value, (byte) 0);
        ObjectTransferable transferable =
            new ObjectTransferable(payload, flavor);
        // Passing this object as owner means lostOwnership is called when other contents replace
        // the payload.
        clipboard.setContents(transferable, this);
        owned = true;
    }

    @Override
    public final void lostOwnership(Clipboard clipboard, Transferable contents) {
        owned = false;
    }

    @Override
    public final void clear() {
        // Acts only while this object owns the clipboard, replacing the contents with an empty
        // transferable.
        if (owned) clipboard.setContents(ObjectTransferable.emptyTransferable(),
                                         this);
    }
}
