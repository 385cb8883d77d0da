/*
 * Aligns cells of the import table by model column: the number, hex address and KNX address
 * columns are centered, and all others are left-aligned.
 */
package app.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ImportCellRenderer extends DefaultTableCellRenderer {

	private EasyToolImportDialog dialog;

	ImportCellRenderer (EasyToolImportDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final Component getTableCellRendererComponent (JTable table,
		Object value, boolean selected, boolean focused, int row, int column) {

		// When the central column is hidden, view columns are one lower than model indexes. For
		// example, with one central, view column 3 maps to model index 4 (number).
		int index = column + (dialog.multipleCentrals ? 0 : 1);
		// Focus is passed as false, so the focused cell gets no focus border.
		super.getTableCellRendererComponent(table, value, selected, false, row, column);

		boolean centered;
		switch (index) {
		case 4: // number
		case 8: // hex address
		case 9: // knx address
			centered = true;
			break;
		default:
			centered = false;
			break;
		}

		setHorizontalAlignment(centered ? SwingConstants.CENTER : SwingConstants.LEFT);

		return this;
	}
}
