/*
 * Shows a table of how many of each resource the current project uses, next to its limit, followed
 * by a project size row and a line with the minimum firmware. The constructor only builds an empty
 * table, with an uneditable model and a shared renderer that colours rows over their limit.
 * refresh fills the table. It clears the rows, walks ITEMS while skipping entries for disabled
 * features, and reads each count and limit from the project's SectionCounts. It then appends the
 * size row, packs the dialog and shows it. The project is fetched from the controller on every
 * refresh, so later changes show up on the next call.
 */
package app.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import app.AppConfig;
import app.MainController;
import app.i18n.Messages;
import app.model.FormatVersion;
import app.model.SectionCounts;
import app.model.SectionTree;
import ui.AndCondition;

/**
 * Dialog which displays current load values and max values (limits).
 */
public final class ResourceMonitorDialog extends BaseDialog
{
    private JTable table;
    private JLabel firmwareLabel;
    private DefaultTableModel tableModel;
    private MainController controller;

    /**
     * Static, so one renderer instance serves every monitor dialog.
     */
    private static DefaultTableCellRenderer renderer = new ResourceCellRenderer();

    /**
     * Table rows follow this order. The second entry is the id passed to SectionCounts for the
     * count and limit, and refresh also matches it to skip the shared-variable and phonebook rows.
     */
    private static final String[][] ITEMS =
    {
        // translation key, section id
        {"resourcemon.item.maps",              "sectionId.map"},
        {"resourcemon.item.zones",             "sectionId.zone"},
        {"resourcemon.item.pages",             "sectionId.page"},
        {"resourcemon.item.scenes",            "sectionId.scene"},
        {"resourcemon.item.sceneObjs",         "sectionId.sceneObj"},
        {"resourcemon.item.timers",            "sectionId.timerChannel"},
        {"resourcemon.item.alarms",            "sectionId.alarm"},
        {"resourcemon.item.psimObjs",          "sectionId.psimObj"},
        {"resourcemon.item.logic",             "sectionId.logic"},
        {"resourcemon.item.emailNotifications","sectionId.emailNotification"},
        {"resourcemon.item.gsmActions",        "sectionId.gsmAction"},
        {"resourcemon.item.gsmNotifications",  "sectionId.gsmNotification"},
        {"resourcemon.item.doorStations",      "sectionId.doorStation"},
        {"resourcemon.item.phonebookEntries",  "sectionId.phonebookEntry"},
        {"resourcemon.item.cameras",           "sectionId.camera"},
        {"resourcemon.item.sharedVarObjs",     "sectionId.sharedVarObj"},
    };


    public ResourceMonitorDialog(MainController parent, JFrame owner)
    {
        super(owner, Messages.translateOrDefault("resourcemon.title"));

        controller = parent;
        tableModel = new NonEditableTableModel(this);
        tableModel.addColumn(Messages.translateOrDefault("resourcemon.col.item"));
        tableModel.addColumn(Messages.translateOrDefault("resourcemon.col.count"));
        tableModel.addColumn(Messages.translateOrDefault("resourcemon.col.limit"));

        table = new JTable(tableModel);
        table = AndCondition.decorateTable(table);
        // Two pixels taller than the default row height.
        table.setRowHeight(table.getRowHeight() + 2);
        // The renderer reads columns 1 and 2 through table.getValueAt, which uses view indexes.
        // Reordering would make it compare the wrong values.
        table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultRenderer(Object.class, renderer);

        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(0).setPreferredWidth(180);
        cm.getColumn(1).setPreferredWidth(50);
        cm.getColumn(2).setPreferredWidth(50);

        firmwareLabel = new JLabel();

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(4, 4, 4, 4),
            BorderFactory.createEtchedBorder()));
        // The header is added by hand because the table sits in a plain panel, not in a scroll
        // pane that would place the header automatically.
        tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(firmwareLabel, BorderLayout.SOUTH);
        firmwareLabel.setBorder(BorderFactory.createEmptyBorder(0, 7, 4, 7));

        this.bindEscapeKey();
        getContentPane().add(panel);
    }


    /**
     * Refresh the table contents.
     */
    public final void refresh()
    {
        // Drops the rows from the previous refresh, so repeated calls do not stack rows.
        tableModel.setRowCount(0);

        SectionTree node = controller.getProject();
        SectionCounts counts = node.getSectionCounts();

        boolean hasSharedVars = AppConfig.hasProperty("features.sharedVars");
        boolean hasTelephony = AppConfig.hasProperty("features.telephony");

        // i counts the rows actually added. It falls behind j once an entry is skipped, which
        // keeps each value on its own row.
        int i = 0;
        for (int j = 0; j < ITEMS.length; ++j) {
            String[] item = ITEMS[j];

            // Entries are skipped when their feature property is absent from AppConfig.
            if (!hasSharedVars
                && item[1].equals("sectionId.sharedVarObj"))
            {
                continue;
            }
            if (!hasTelephony
                && item[1].equals("sectionId.phonebookEntry"))
            {
                continue;
            }

            // The row is added with null placeholders and filled right away through setValueAt at
            // row i.
            tableModel.addRow(new Object[] {
                Messages.translateOrDefault(item[0]), null, null});

            int count = counts.getCount(item[1]);
            int limit = counts.getLimit(item[1]);
            // The int values are autoboxed to Integer, the type the renderer casts to.
            tableModel.setValueAt(count, i, 1);
            tableModel.setValueAt(limit, i, 2);

            ++i;
        }

        // The size row always comes last, at index i after the loop.
        tableModel.addRow(new Object[] {
            Messages.translateOrDefault("resourcemon.item.projectSize"), null,
            null});

        int projectSize = MainController.getProjectSize();
        // A size of -1 is shown as 0. Otherwise the bytes become kilobytes rounded up: 1 and 1024
        // give 1, and 1025 gives 2.
        if (projectSize == -1) projectSize = 0;
        // shown in kilobytes, rounded up
        tableModel.setValueAt((projectSize + 1023) / 1024, i, 1);

        // The limit for this row comes from the project's platform rather than SectionCounts. The
        // renderer compares it with the kilobyte figure.
        tableModel.setValueAt(node.getPlatform().getMemoryLimit(), i, 2);

        FormatVersion view = node.getFormatVersion();
        firmwareLabel.setText(
            Messages.translateOrDefault("resourcemon.minFirmware") + ": "
                + view.getMinFirmware());

        // Sizes the dialog to the rebuilt table, then centres it on the owner and shows it, so
        // each refresh also opens the dialog.
        pack();
        setLocationRelativeTo(getOwner());
        this.setResizable(false);
        this.setVisible(true);
    }
}
