/*
 * Modal form that edits the name and number of one address node, or proposes a new child under a
 * given parent. The constructor works out the parent, the level rules from AddressLevel and a
 * starting number; a new entry gets the lowest free slot. On accept, isInputValid checks the
 * range, the reserved zero slot and clashes with siblings before the dialog may close. Callers
 * then read getAddressName and getNumber.
 */
package app.dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.i18n.Messages;
import app.model.AddressLevel;
import app.model.AddressNode;
import ui.Dialogs;

public final class AddressEditDialog extends BaseDialog
{
    private JTextField  nameField;
    private JTextField  valueField;
    /**
     * Null when creating a new entry; validation uses this to tell a new entry from an edited one.
     */
    private AddressNode originalEntry;
    private AddressNode parentNode;
    /**
     * Level rules for the entry: maximum address, whether zero is reserved, and the reserved name
     * used in the error key.
     */
    private AddressLevel groupDefinition;
    /**
     * The number the entry had when the dialog opened, or -1 for a new entry; the duplicate check
     * is skipped while the number is unchanged.
     */
    private int         originalNumber;

    /**
     * Constructs a dialog for editing an address or a new address.
     * If {@code isNew} is {@code true}, {@code node} specifies the parent node (level); otherwise
     * it specifies the address node to be edited.
     */
    public AddressEditDialog(JFrame parent, AddressNode node, boolean isNew)
    {
        super(parent, Messages.translateOrDefault("addressDialog.title"));

        String   label  = null;
        int      number = -1;

        if (isNew)
        {
            this.originalEntry   = null;
            this.parentNode      = node;
            // A new entry belongs to the level below the parent's. Its default name is that
            // level's localised name, looked up as "group." plus the level id.
            this.groupDefinition = this.parentNode.getKind().getChildLevel();
            label = Messages.translateOrDefault(new StringBuilder().append("group.").append
                (this.groupDefinition.getId()).toString());
        }
        else
        {
            // When editing, the parent and level come from the node itself.
            this.parentNode      = (this.originalEntry = node).getParentNode();
            this.groupDefinition = node.getKind();
            label = node.getLabel();
            number = node.getAddress();
        }

        this.originalNumber = number;
        // Only a new entry, marked by -1, gets a suggested number.
        if (number == -1)
            number = findFreeNumber();

        this.nameField  = new JTextField(label);
        this.valueField = new JTextField(Integer.toString(number));

        /* ---- UI ---- */

        JButton acceptButton = new JButton(Messages.translateOrDefault("dialog.accept"));
        acceptButton.addActionListener(acceptAction);

        JButton cancelButton = new JButton(Messages.translateOrDefault("dialog.cancel"));
        cancelButton.addActionListener(cancelAction);

        JPanel menuButtonPanel = ButtonBarFactory.buildCenteredBar(acceptButton, cancelButton);
        // Labels sit in a right-aligned column at least 40dlu wide, then a 4dlu gap, then a
        // growing field column at least 80dlu wide; append adds rows as needed.
        FormLayout layout = new FormLayout("right:max(pref;40dlu), 4dlu, fill:max(pref;80dlu):grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append(Messages.translateOrDefault("addressDialog.name"), this.nameField);
        builder.append(Messages.translateOrDefault("addressDialog.value"), this.valueField);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        BorderLayout panelLayout = new BorderLayout();
        panelLayout.setVgap(20);

        panel.setLayout(panelLayout);
        panel.add(builder.getPanel(), BorderLayout.CENTER);
        panel.add(menuButtonPanel, BorderLayout.SOUTH);

        add(panel);

        // Enter triggers accept and Escape triggers cancel.
        getRootPane().setDefaultButton(acceptButton);
        bindEscapeKey();
    }

    public final String getAddressName()
    {
        return this.nameField.getText();
    }

    /**
     * Returns -1 when the text is not an integer, the same value the constructor uses for "no
     * number".
     */
    public final int getNumber()
    {
        try
        {
            return Integer.parseInt(this.valueField.getText());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * Scans upward from 0, or from 1 when zero is reserved and the parent's full address is 0, and
     * returns the first slot without a child. For example, children at 1 and 2 under such a parent
     * give 3. If every slot up to the maximum is taken, it returns the maximum itself.
     */
    private int findFreeNumber()
    {
        int i                          = (groupDefinition.isZeroReserved() && parentNode.getFullAddress() == 0) ? 1 : 0;
        int maxAddress                 = groupDefinition.getMaxAddress();

        for (; i <= maxAddress; ++i)
            if (!parentNode.hasChildAt(i))
                return i;

        return maxAddress;
    }

    @Override
    protected final boolean isInputValid()
    {
        // Three checks run in order, each showing its own error and keeping the dialog open: the
        // range 0 to maximum, then the reserved zero, then a clash with a sibling.
        try                         
        {
            int number = Integer.parseInt(this.valueField.getText());
            int maxAddress = this.groupDefinition.getMaxAddress();

            if (number < 0 || number > maxAddress)
            {
                Dialogs.showError(this,
                                   Messages.translateOrDefault("addressDialog.outOfRange") + ": 0-" + maxAddress);
                return false;
            }
            else if (number == 0 && this.parentNode.getFullAddress() == 0 &&
                     (this.groupDefinition.isZeroReserved() ||
                      (this.originalEntry != null && this.originalEntry.hasSubgroups())))
            {
                // Zero under a parent whose full address is 0 is refused when the level reserves
                // it or when the edited entry already has subgroups; the message key ends with the
                // level's reserved name.
                Dialogs.showError(this,
                                  Messages.translateOrDefault(
                                      new StringBuilder().append("addressDialog.reserved.").append(this.groupDefinition.getReservedName()).toString()));

                return false;
            }
            else if (this.originalNumber != number && this.parentNode.hasChildAt(number))
            {
                // Keeping the original number is not a clash with itself; any other number already
                // used by a child of the parent is refused.
                Dialogs.showError(this, Messages.translateOrDefault("addressDialog.duplicated") + ": " + number);
                return false;
            }
            else
                return true;
        }
        catch (NumberFormatException e)
        {
            Dialogs.showError(this, Messages.translateOrDefault("addressDialog.notInteger"));
            return false;
        }
    }
}
