/*
 * Shows the license text, the system id and a field for the activation key, with accept and cancel
 * buttons below. Links in the license text go to an ActivationLinkListener that carries the same
 * system id. Once the dialog is done, getActivationKey returns the typed key with hyphens and
 * spaces removed.
 */
package app.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import app.i18n.Messages;
import net.pelraro.StringUtil;

public final class LicenseDialog extends BaseDialog
{
    private JTextField systemIdField;
    private JTextField activationKeyField;
    private JButton acceptButton;
    private JButton cancelButton;


    public LicenseDialog(JFrame owner, String systemId)
    {
        super(owner, Messages.translateOrDefault("license.title"));

        // Not editable; the same id is also passed to the link listener in createForm.
        systemIdField = new JTextField(systemId);
        systemIdField.setEditable(false);
        activationKeyField = new JTextField();

        // Must run after both text fields exist, because createForm places them in the form.
        JPanel form = createForm(systemId);

        acceptButton = new JButton(Messages.translateOrDefault("dialog.accept"));
        acceptButton.addActionListener(acceptAction);
        cancelButton = new JButton(Messages.translateOrDefault("dialog.cancel"));
        cancelButton.addActionListener(cancelAction);

        JPanel buttons = ButtonBarFactory.buildCenteredBar(acceptButton,
            cancelButton);

        JRootPane rootPane = getRootPane();
        rootPane.setLayout(new BorderLayout(0, 20));
        rootPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        rootPane.add(form, BorderLayout.CENTER);
        rootPane.add(buttons, BorderLayout.SOUTH);
        validate();

        // Enter presses the accept button.
        getRootPane().setDefaultButton(acceptButton);
        bindEscapeKey();
        setResizable(false);
    }


    private JPanel createForm(String systemId)
    {
        CellConstraints cc = new CellConstraints();
        // One growing column. Rows 1, 3, 5, 7 and 9 hold the components and the others are fixed
        // gaps, so each cc.xy row below must point at an odd row.
        FormLayout layout = new FormLayout("fill:pref:grow",
            "pref, 10dlu, pref, 1dlu, pref, 6dlu, pref, 1dlu, pref, 3dlu");
        JPanel form = new JPanel(layout);

        JEditorPane licenseText = StringUtil.createHtmlPane(
            Messages.translateOrDefault("license.text"));
        licenseText.addHyperlinkListener(new ActivationLinkListener(this,
                systemId));

        form.add(licenseText, cc.xy(1, 1));
        form.add(new JLabel(Messages.translateOrDefault("license.systemId")),
            cc.xy(1, 3));
        form.add(systemIdField, cc.xy(1, 5));
        form.add(new JLabel(Messages.translateOrDefault("license.activationKey")),
            cc.xy(1, 7));
        form.add(activationKeyField, cc.xy(1, 9));
        return form;
    }


    public final String getActivationKey()
    {
        // Every '-' and space is dropped wherever it appears, so "AB12-CD34 EF" gives
        // "AB12CD34EF". trim then removes only other leading or trailing whitespace, such as tabs
        // or newlines.
        String rawKey = activationKeyField.getText();
        String filler = "- ";
        StringBuffer filteredKey = new StringBuffer();
        for (int i = 0, length = rawKey.length(); i < length; ++i) {
            char c = rawKey.charAt(i);
            if (filler.indexOf(c) >= 0) continue;
            filteredKey.append(c);
        }

        return filteredKey.toString().trim();
    }
}
