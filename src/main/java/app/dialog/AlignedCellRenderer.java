/*
 * Renders table cells with the first column left-aligned and all other columns centered.
 */
package app.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class AlignedCellRenderer extends DefaultTableCellRenderer {

	@Override
	public final Component getTableCellRendererComponent (JTable table,
		Object value, boolean selected, boolean focused, int row, int column) {

		// Focus is passed as false, so the focused cell gets no focus border.
		super.getTableCellRendererComponent(table, value, selected, false, row, column);
		setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.CENTER);
		return this;
	}
}
