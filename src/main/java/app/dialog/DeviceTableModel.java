/*
 * Table model for the device list in which every cell is read-only.
 */
package app.dialog;

import javax.swing.table.DefaultTableModel;

final class DeviceTableModel extends DefaultTableModel
{
    DeviceTableModel(DeviceSearchDialog dialog)
    {
    }

    @Override
    public final boolean isCellEditable(int row, int col)
    {
        return false;
    }
}
