/*
 * Table model whose cells are never user-editable; values change only through calls such as
 * setValueAt.
 */
package app.dialog;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel extends DefaultTableModel
{
    NonEditableTableModel(ResourceMonitorDialog dialog)
    {
    }


    @Override
    public final boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
