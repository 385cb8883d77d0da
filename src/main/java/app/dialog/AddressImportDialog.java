/*
 * Asks in a standard OK/Cancel option pane whether imported addresses are added to the existing
 * ones or replace them. showDialog must run before isCancelled and isReplace are read, since both
 * are false until then. "Add" is preselected, and the button group keeps exactly one choice
 * selected.
 */
package app.dialog;

import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.i18n.Messages;

public final class AddressImportDialog
{
    private Frame   owner;
    private boolean cancelled;
    private boolean replace;

    public AddressImportDialog(Frame owner)
    {
        this.owner = owner;
    }

    public final void showDialog()
    {
        Insets insets = new Insets(4, 4, 4, 4);
        JRadioButton appendButton;
        JRadioButton replaceButton;

        (appendButton  = new JRadioButton(Messages.translateOrDefault("address.import.add"))).setMargin(insets);
        (replaceButton = new JRadioButton(Messages.translateOrDefault("address.import.replace"))).setMargin(insets);

        ButtonGroup group;
        (group = new ButtonGroup()).add(appendButton);
        group.add(replaceButton);

        JPanel panel;
        (panel = new JPanel()).setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(appendButton);
        panel.add(replaceButton);

        appendButton.setSelected(true);

        // Any result other than OK, including closing the window, counts as cancelled.
        this.cancelled = JOptionPane.showConfirmDialog(this.owner,
                                                       panel,
                                                       Messages.translateOrDefault("address.import.title"),
                                                       JOptionPane.OK_CANCEL_OPTION,
                                                       JOptionPane.PLAIN_MESSAGE)
            != JOptionPane.OK_OPTION;

        // The choice is recorded even when cancelled, so callers check isCancelled first.
        this.replace = replaceButton.isSelected();
    }

    public final boolean isCancelled()
    {
        return this.cancelled;
    }

    public final boolean isReplace()
    {
        return this.replace;
    }
}
