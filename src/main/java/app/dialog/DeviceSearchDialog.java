/*
 * Lists devices found by a DeviceMonitor in a read-only table while a search runs. startSearch
 * clears the monitor and the rows, starts the monitor and blocks on the modal dialog; dispose also
 * stops the monitor. The monitor notifies this dialog as an Observer with a collection of
 * DeviceGroup values, and each update rebuilds every row on the Swing event thread. A right-click
 * popup offers copying, and closing the popup clears the table selection.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import app.i18n.Messages;
import discovery.DeviceGroup;
import discovery.DeviceMonitor;
import ui.AndCondition;
import ui.Icons;

public final class DeviceSearchDialog extends BaseDialog implements Observer
{
    /**
     * Used directly by the popup listener to reset selection.
     */
    protected JTable            table;
    private DefaultTableModel   tableModel;
    /**
     * Read by CopyAction, which copies its string form.
     */
    Object                      selected;
    private DeviceMonitor       scanner         = new DeviceMonitor();
    /**
     * One renderer shared by all instances and used for every column type.
     */
    private static DefaultTableCellRenderer cellRenderer =
                                new AlignedCellRenderer();

    public DeviceSearchDialog(JFrame parent)
    {
        super(parent, Messages.translateOrDefault("deviceSearch.title"));

        this.scanner.addObserver(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The model must exist before the columns are added. The column order here fixes the order
        // of the row arrays built in update.
        this.tableModel = new DeviceTableModel(this);

        int i = 0;

        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.model"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.serial"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.ethAddr"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.firmware"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.ip"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.port"));
        this.tableModel.addColumn(Messages.translateOrDefault("deviceSearch.col.mode"));

        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new CopyAction(this,
                                      Messages.translateOrDefault("action.copy"),
                                      Icons.copyIcon));
        popupMenu.addPopupMenuListener(new PopupSelectionResetListener(this));

        (this.table = AndCondition.decorateTable(new JTable(this.tableModel))).setRowHeight
            (this.table.getRowHeight() + 2);

        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setDefaultRenderer(Object.class, cellRenderer);
        // Cell selection starts off; the popup listener turns it off again and clears the
        // selection whenever the popup closes.
        this.table.setCellSelectionEnabled(false);
        this.table.addMouseListener(new TablePopupListener(this, popupMenu));

        TableColumnModel columnModel;
        (columnModel = this.table.getColumnModel()).getColumn(i++).setPreferredWidth(100); // Model
        columnModel.getColumn(i++).setPreferredWidth(100); // Serial number
        columnModel.getColumn(i++).setPreferredWidth(120); // Ethernet address
        columnModel.getColumn(i++).setPreferredWidth(75); // Firmware version
        columnModel.getColumn(i++).setPreferredWidth(100); // IP address
        columnModel.getColumn(i++).setPreferredWidth(50); // Port

        JPanel innerPanel;
        (innerPanel = new JPanel()).setLayout(new BorderLayout());
        innerPanel.setBorder(BorderFactory.createCompoundBorder
            (BorderFactory.createEmptyBorder(4, 4, 4, 4),
             BorderFactory.createEtchedBorder()));

        // The table sits inside a panel rather than directly in the scroll pane's viewport, so its
        // header is placed by hand above it.
        innerPanel.add(this.table.getTableHeader(), BorderLayout.NORTH);
        innerPanel.add(this.table, BorderLayout.CENTER);

        JScrollPane scrollPane;
        (scrollPane = new JScrollPane(innerPanel,
                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                                      )).setBorder(null);

        int width;
        // Width is the panel's preferred width plus a vertical scrollbar, so showing the scrollbar
        // needs no horizontal room; the height is fixed at 150.
        width = innerPanel.getPreferredSize().width +
                 scrollPane.getVerticalScrollBar().getPreferredSize().width;

        scrollPane.setPreferredSize(new Dimension(width, 150));

        bindEscapeKey();
        getContentPane().add(scrollPane);
    }

    public final void startSearch()
    {
        // Clearing both the monitor and the rows lets a repeated search start empty.
        this.scanner.clear();
        this.tableModel.setRowCount(0);
        pack();
        setLocationRelativeTo(getOwner());
        this.scanner.init();
        setVisible(true);
        // modal: back here when closed, also by Escape, which only hides it
        dispose();
    }

    @Override
    public final void dispose()
    {
        // The monitor stops on every dispose, both from the close box via DISPOSE_ON_CLOSE and at
        // the end of startSearch.
        super.dispose();
        this.scanner.stop();
    }

    @Override
    public final void update(Observable o, final Object groups)
    {
        // Rows change only inside invokeLater, so the table model is touched on the Swing event
        // thread whatever thread the monitor notifies from.
        SwingUtilities.invokeLater(() ->
        {
            this.tableModel.setRowCount(0);

            // Each notification carries the full set of groups, so rows are rebuilt rather than
            // appended.
            for (DeviceGroup g : (Collection<DeviceGroup>) groups)
            {
                // Ports are sorted and joined with ", ", so {502, 80} shows "80, 502"; an empty
                // set shows "-".
                this.tableModel.addRow(new String []
                {
                     g.key.model,
                     g.key.serial,
                     g.ethAddress,
                     g.firmware,
                     g.address,
                     g.ports.isEmpty() ? "-" :
                      g.ports.stream().sorted().map(String::valueOf).
                           collect(Collectors.joining(", ")),
                     g.runMode
                });
            }
        });
    }
}
