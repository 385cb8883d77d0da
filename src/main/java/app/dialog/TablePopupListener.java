/*
 * Shows a context menu over the search dialog's table when the platform's popup trigger occurs. It
 * first stores the clicked cell's value in the dialog's selected field and selects just that cell.
 * Both press and release are checked because platforms differ on which one is the popup trigger.
 */
package app.dialog;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class TablePopupListener extends MouseAdapter {

	private JPopupMenu popupMenu;

	private DeviceSearchDialog owner;

	TablePopupListener (DeviceSearchDialog owner, JPopupMenu popupMenu) {
		super();
		this.owner = owner;
		this.popupMenu = popupMenu;
	}

	@Override
	public final void mousePressed (MouseEvent event) {
		showPopup(event);
	}

	@Override
	public final void mouseReleased (MouseEvent event) {
		showPopup(event);
	}

	private void showPopup (MouseEvent event) {

		if (event.isPopupTrigger()) {
			Point point = event.getPoint();
			int row = owner.table.rowAtPoint(point);
			int column = owner.table.columnAtPoint(point);

			// Clicks outside any row or column do nothing.
			if (row == -1 || column == -1) {
				return;
			}

			owner.selected = owner.table.getValueAt(row, column);
			// Empty cells show no menu, but selected has already been overwritten with null.
			if (owner.selected == null) {
				return;
			}

			// Cell selection plus one-row and one-column intervals highlight only the clicked
			// cell.
			owner.table.setCellSelectionEnabled(true);
			owner.table.setRowSelectionInterval(row, row);
			owner.table.setColumnSelectionInterval(column, column);
			popupMenu.show(owner.table, event.getX(), event.getY());
		}
	}
}
