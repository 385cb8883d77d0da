/*
 * Renders resource monitor cells: the item name left-aligned, count and limit centred, and the
 * whole row in red when its count is above its limit.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class ResourceCellRenderer extends DefaultTableCellRenderer
{
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Both selection and focus are passed as false, so rows never show highlight colours or
        // focus borders.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        // counts above their limit are shown in red
        setForeground(((Integer) table.getValueAt(row, 1)).intValue()
                            > ((Integer) table.getValueAt(row, 2)).intValue()
            ? Color.RED : table.getForeground());
        setHorizontalAlignment(column == 0 ? LEFT : CENTER);
        return this;
    }
}
