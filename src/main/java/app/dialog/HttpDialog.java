/*
 * Asks for a URL, user name and password in a JGoodies form, with an optional centered message
 * under the fields and accept and cancel buttons below. The last accepted values live in static
 * fields, so each new dialog starts with the previous entries and other code can read them through
 * the static getters. Subclasses can override initComponents and buildForm; the constructor calls
 * both before it assembles the root pane.
 */
package app.dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.i18n.Messages;

public class HttpDialog extends BaseDialog {

	/**
	 * Static and shared by all dialogs; only onAccept changes these values.
	 */
	private static String defaultUrl = "192.168.0.100";
	private static String defaultUser = "";
	private static String defaultPassword = "";

	private JTextField urlField;
	private JTextField userField;
	private JTextField passwordField;

	private JButton acceptButton;
	private JButton cancelButton;

	private JPanel buttonBar;

	public HttpDialog (Frame owner, String message) {
		super(owner, Messages.translateOrDefault("httpdialog.title"));

		initComponents();
		// Label column right-aligned and at least 50 dlu wide, a 4 dlu gap, then a field column of
		// at least 125 dlu that grows with the dialog.
		FormLayout layout = new FormLayout("right:max(pref;50dlu), 4dlu, fill:max(pref;125dlu):grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		buildForm(builder);
		builder.nextLine();
		builder.appendParagraphGapRow();
		if (message != null) {
			builder.nextLine();
			// Spanning 3 columns covers the label, gap and field columns, so the message is
			// centered across the whole form.
			builder.append(new JLabel(message, SwingConstants.CENTER), 3);
		}

		JRootPane rootPane = getRootPane();
		rootPane.setLayout(new BorderLayout(0, 20));
		rootPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		rootPane.add(builder.getPanel(), BorderLayout.CENTER);
		rootPane.add(buttonBar, BorderLayout.SOUTH);
		// Pressing Enter triggers the accept button.
		rootPane.setDefaultButton(acceptButton);
		bindEscapeKey();
	}

	protected void initComponents () {

		urlField = new JTextField(defaultUrl);
		// With the default URL selected, typing replaces it instead of appending to it.
		urlField.selectAll();

		userField = new JTextField(defaultUser);
		passwordField = new JPasswordField(defaultPassword);

		acceptButton = new JButton(Messages.translateOrDefault("dialog.accept"));
		acceptButton.addActionListener(acceptAction);

		cancelButton = new JButton(Messages.translateOrDefault("dialog.cancel"));
		cancelButton.addActionListener(cancelAction);

		buttonBar = ButtonBarFactory.buildCenteredBar(acceptButton, cancelButton);
	}

	protected void buildForm (DefaultFormBuilder builder) {

		builder.append(Messages.translateOrDefault("httpdialog.url"), urlField);
		builder.append(Messages.translateOrDefault("httpdialog.username"), userField);
		builder.append(Messages.translateOrDefault("httpdialog.password"), passwordField);
	}

	public static String getDefaultUrl () {
		return defaultUrl;
	}

	public static String getDefaultUser () {
		return defaultUser;
	}

	public static String getDefaultPassword () {
		return defaultPassword;
	}

	@Override
	protected void onAccept () {
		// Copies the three fields into the static defaults used by the next dialog and by the
		// getters.
		defaultUrl = urlField.getText();
		defaultUser = userField.getText();
		defaultPassword = passwordField.getText();
	}
}
