/*
 * Prompts for a physical address in a single text field, prefilled with the given value, with
 * accept and cancel buttons below it. The buttons use the base dialog's accept and cancel actions.
 * Afterwards the caller reads the entered text through getAddress.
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
import javax.swing.JRootPane;
import javax.swing.JTextField;

import app.i18n.Messages;

public final class PhysicalAddressDialog extends BaseDialog
{
    private JTextField addressField;


    public PhysicalAddressDialog(JFrame owner, String addr)
    {
        super(owner, Messages.translateOrDefault("physicalAddress.title"));

        addressField = new JTextField(addr);
        JButton acceptButton = new JButton(Messages.translateOrDefault(
                                        "dialog.accept"));
        acceptButton.addActionListener(acceptAction);
        JButton cancelButton = new JButton(Messages.translateOrDefault(
                                        "dialog.cancel"));
        cancelButton.addActionListener(cancelAction);

        JPanel buttonBar = ButtonBarFactory.buildCenteredBar(
            acceptButton, cancelButton);

        // The label column is right-aligned and at least 40dlu wide, then a 4dlu gap, then a field
        // column of at least 80dlu that takes the spare width. No rows are fixed here because the
        // builder appends them.
        FormLayout layout = new FormLayout("right:max(pref;40dlu), 4dlu, fill:max(pref;80dlu):grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(Messages.translateOrDefault("physicalAddress.address"),
            addressField);

        JRootPane rootPane = this.getRootPane();
        rootPane.setLayout(new BorderLayout(0, 20));
        rootPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        rootPane.add(builder.getPanel(), BorderLayout.CENTER);
        rootPane.add(buttonBar, BorderLayout.SOUTH);
        // Enter presses the accept button.
        rootPane.setDefaultButton(acceptButton);
        bindEscapeKey();
    }


    /**
     * Returns the raw field text, unparsed and untrimmed; any checking is up to the caller.
     */
    public final String getAddress()
    {
        return addressField.getText();
    }
}
