/*
 * Renders cells of the KNX import table, centring the address column and left-aligning all other
 * columns.
 */
package app.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class KnxImportCellRenderer extends DefaultTableCellRenderer
{
    private KnxImportDialog dialog;


    KnxImportCellRenderer(KnxImportDialog dialog)
    {
        super();
        this.dialog = dialog;
    }


    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column)
    {
        // Passes false for hasFocus, so no cell draws a focus border, while selection colouring is
        // kept.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        // column is a view index. When the dialog hides the intermediate-name column, the address
        // column moves from index 3 to 2, so the dialog's flag picks which index to centre.
        setHorizontalAlignment(column == (dialog.showIntermediate ? 3 : 2)
                                ? CENTER : LEFT);
        return this;
    }
}
