/*
 * Base for modal table dialogs with Import and Cancel buttons. A subclass supplies the table
 * through createTable, usually backed by createTableModel, and calls initLayout from its
 * constructor with the wanted viewport height; callers then use open. Columns can be sorted by
 * clicking and reordered, and a vertical scrollbar appears only when needed.
 */
package app.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import app.i18n.Messages;

abstract class TableDialog extends BaseDialog
{
    protected TableDialog(Frame parent, String title)
    {
        super(parent, title);
    }

    /**
     * Unlike showDialog, open does not dispose after the modal wait; the DISPOSE_ON_CLOSE setting
     * from initLayout disposes only when the window is closed by its close box.
     */
    public void open()
    {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected abstract JTable createTable();

    protected final void initLayout(int initialHeight)
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        bindEscapeKey();

        JTable table;
        (table = createTable()).setRowHeight(table.getRowHeight() + 2);
        table.getTableHeader().setReorderingAllowed(true);
        table.setAutoCreateRowSorter(true);
        // The viewport takes the table's preferred width and the caller's height;
        // fill-viewport-height lets the table cover the empty space below its rows.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, initialHeight));
        table.setFillsViewportHeight(true);

        JScrollPane scrollPane;
        (scrollPane = new JScrollPane(table,
                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)).setRowHeaderView(table.getTableHeader());

        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(table.getRowHeight());

        JButton acceptButton = new JButton(Messages.translateOrDefault("address.import.import"));
        acceptButton.addActionListener(acceptAction);

        JButton cancelButton = new JButton(Messages.translateOrDefault("dialog.cancel"));
        cancelButton.addActionListener(cancelAction);

        JPanel buttonPanel = ButtonBarFactory.buildCenteredBar(acceptButton, cancelButton);
        JPanel panel;
        (panel = new JPanel()).setLayout(new BorderLayout(0, 20));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 20, 5));
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
    }

    protected final DefaultTableModel createTableModel()
    {
        // Returns the read-only model that takes its column types from the first row.
        return new ImportTableModel(this);
    }
}
