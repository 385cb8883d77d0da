/*
 * Builds a chooser table of group addresses from a list of AddressQuery items, one row per item
 * with main, intermediate and group names and a sortable address cell. While the rows are filled,
 * the showIntermediate flag records whether any item has three levels. If none does, the
 * intermediate column is hidden from the view. The shared cell renderer reads the same flag to
 * find the address column.
 */
package app.dialog;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.i18n.Messages;
import app.model.AddressQuery;
import ui.AndCondition;

/**
 * Table chooser dialog for KNX group addresses.
 */
public final class KnxImportDialog extends TableDialog
{
    /**
     * Expected to hold AddressQuery objects; each element is cast when its row is built.
     */
    private List items;
    /*package*/ boolean showIntermediate;
    /**
     * Holds this dialog so it can read showIntermediate each time a cell is painted.
     */
    private final TableCellRenderer renderer = new KnxImportCellRenderer(this);


    public KnxImportDialog(JFrame owner, List items)
    {
        super(owner, Messages.translateOrDefault("knxImport.title"));
        this.items = items;
        initLayout(500);
    }


    @Override
    protected final JTable createTable()
    {
        DefaultTableModel model = createTableModel();
        model.addColumn(Messages.translateOrDefault("knxImport.col.mainName"));
        model.addColumn(Messages.translateOrDefault("knxImport.col.intermediateName"));
        model.addColumn(Messages.translateOrDefault("knxImport.col.groupName"));
        model.addColumn(Messages.translateOrDefault("knxImport.col.address"));

        JTable table = new JTable(model);
        table = AndCondition.decorateTable(table);
        table.setRowSelectionAllowed(true);
        table.setDefaultRenderer(Object.class, renderer);

        TableColumnModel colmodel = table.getColumnModel();
        colmodel.getColumn(0).setPreferredWidth(150);
        colmodel.getColumn(1).setPreferredWidth(150);
        colmodel.getColumn(2).setPreferredWidth(180);
        colmodel.getColumn(3).setPreferredWidth(90);

        // showIntermediate is only ever set to true here, never reset. A single three-level item
        // therefore keeps the intermediate column visible for all rows.
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            AddressQuery item = (AddressQuery) it.next();

            // three-level addresses have an intermediate name
            if (item.levels == 3) {
                showIntermediate = true;
            }

            Object[] row = new Object[4];
            row[0] = item.mainLabel;
            // A missing intermediate name is shown as an empty string.
            row[1] = (item.midLabel != null ? item.midLabel : "");
            row[2] = item.label;
            // The display text swaps '/' for '.', so 1/2/3 becomes 1.2.3. The int key packs main,
            // middle and address: main 1, mid 2, address 3 gives 0x01020003. Negative parts count
            // as 0, and the address keeps only its low 16 bits. Internal items put 0x7F in the top
            // byte and OR the address below it.
            row[3] = new SortableLabel(item.keyName.replace('/', '.'), (
                        item.internal
                            ? (0x7F << 24) | item.address
                            : (Math.max(item.mainAddress, 0) & 0xFF) << 24
                                | (Math.max(item.midAddress, 0) & 0xFF) << 16
                                | (Math.max(item.address, 0) & 0xFFFF)));
            model.addRow(row);
        }

        // Removing the column from the column model only hides it in the view. The model keeps all
        // four columns, so row data still uses index 1.
        if (!showIntermediate) {
            TableColumn c = colmodel.getColumn(1);
            table.removeColumn(c);
        }
        return table;
    }
}
