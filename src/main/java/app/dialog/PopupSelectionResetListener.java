/*
 * When the device table's popup menu closes, clears the table selection and turns cell selection
 * off again.
 */
package app.dialog;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupSelectionResetListener implements PopupMenuListener
{
    private DeviceSearchDialog dialog;

    PopupSelectionResetListener(DeviceSearchDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Nothing to do
    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        this.dialog.table.clearSelection();
        this.dialog.table.setCellSelectionEnabled(false);
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent e)
    {
        // Nothing to do
    }
}
