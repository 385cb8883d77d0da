/*
 * Read-only table model whose column types follow the data in its first row.
 */
package app.dialog;

import javax.swing.table.DefaultTableModel;

final class ImportTableModel extends DefaultTableModel
{
    ImportTableModel(TableDialog tableDialog)
    {
    }

    @Override
    public final boolean isCellEditable(int row, int col)
    {
        return false;
    }

    @Override
    public final Class<?> getColumnClass(int col)
    {
        // Uses the class of the first row's value, so sorting and rendering treat a column of
        // Integer values as numbers. An empty table or a null first cell gives Object.
        if (getRowCount() > 0 && getValueAt(0, col) != null)
            return getValueAt(0, col).getClass();
        else
            return Object.class;
    }
}
