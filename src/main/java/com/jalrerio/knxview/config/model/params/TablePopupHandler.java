package com.jalrerio.knxview.config.model.params;

import java.awt.event.MouseEvent;

import ui.PopupMouseAdapter;

/**
 * A mouse listener for popup menus.
 */
final class TablePopupHandler extends PopupMouseAdapter {
    /**
     * The parameter table that uses this listener.
     */
    private AbstractParameterTable owner;

    /**
     * Initialise this handler.
     *
     * @param owner the table that uses this listener.
     */
    TablePopupHandler(AbstractParameterTable owner) {
        this.owner = owner;
    }

    /**
     * @see ui.PopupMouseAdapter#onDoubleClick(java.awt.event.MouseEvent)
     */
    @Override
    protected final void onDoubleClick(MouseEvent me) {
        // A double click opens the selected row in the owning table.
        owner.viewSelected();
    }

    /**
     * @see ui.PopupMouseAdapter#onPopup(java.awt.event.MouseEvent)
     */
    @Override
    protected final void onPopup(MouseEvent me) {
        // if the point under the mouse doesn't belong to any row, clear
        // the existing selection, otherwise make it be the current selection
        int row = owner.table.rowAtPoint(me.getPoint());
        if (row >= 0) {
            owner.table.setRowSelectionInterval(row, row);
        }
        else {
            owner.table.clearSelection();
        }

        // show popup
        if (owner.popupMenu == null) {
            // The popup menu is created on first use and then reused.
            owner.popupMenu = owner.createPopupMenu();
        }
        // Actions are updated after the selection change, so the menu reflects the row under the
        // pointer.
        owner.updateActions();
        owner.popupMenu.show(me.getComponent(), me.getX(), me.getY());
    }
}
