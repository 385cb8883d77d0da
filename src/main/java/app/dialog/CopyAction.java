/*
 * Popup menu action that puts the string form of the device search dialog's selected field on the
 * system clipboard.
 */
package app.dialog;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CopyAction extends AbstractAction
{
    private DeviceSearchDialog dialog;

    CopyAction(DeviceSearchDialog dialog, String name, Icon icon)
    {
        super(name, icon);
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        try
        {
            // setContents throws IllegalStateException while the clipboard is unavailable; the
            // copy is then dropped silently.
            clipboard.setContents(new StringSelection(this.dialog.selected.toString()), null);
        }
        catch (IllegalStateException ignored)
        {
        }
    }
}
