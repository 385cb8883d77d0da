/*
 * Extends the HTTP dialog with fields for a new login, a new password and a confirmation of that
 * password. initComponents must create the three fields before buildForm places them below a
 * separator. isInputValid checks the fields in order, shows one error and stops at the first
 * failure, and defers to the superclass check only when all of them pass. onAccept copies the
 * accepted login and password into static fields. A later instance of the dialog therefore starts
 * prefilled with them, and other code can read them through the static getters.
 */
package app.dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.Frame;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import app.i18n.Messages;
import net.pelraro.StringUtil;
import ui.Dialogs;

/**
 * Dialog, which prompts the user for a new login and password.
 */
public final class InstallLoginDialog extends HttpDialog
{
    private JTextField loginField;
    private JPasswordField newPasswordField;
    private JPasswordField confirmField;

    // session-persistent storage
    private static String lastLogin = "";
    /**
     * Shared by every instance of the dialog. Both start empty and change only in onAccept, so a
     * cancelled dialog leaves the previous values in place.
     */
    private static String lastPassword = "";


    public InstallLoginDialog(Frame parent, String title)
    {
        super(parent, title);
    }


    @Override
    protected final void initComponents()
    {
        super.initComponents();

        // Prefilled from the last accepted values. The confirm field also gets the stored
        // password, so reopening the dialog after an accept passes the match check without
        // retyping.
        loginField = new JTextField(lastLogin);
        newPasswordField = new JPasswordField(lastPassword);
        confirmField = new JPasswordField(lastPassword);
    }


    @Override
    protected final void buildForm(DefaultFormBuilder builder)
    {
        super.buildForm(builder);

        builder.appendSeparator();

        builder.append(Messages.translateOrDefault("installLogin.newLogin"),
            loginField);
        builder.append(Messages.translateOrDefault("installLogin.newPassword"),
            newPasswordField);
        builder.append(Messages.translateOrDefault("installLogin.confirmPassword"),
            confirmField);
    }


    @Override
    protected final boolean isInputValid()
    {
        String login = loginField.getText();
        // The login must be 4 to 15 characters long; a string that StringUtil.isEmpty reports as
        // empty counts as length 0 and fails here.
        if (!isLengthValid(login, 4, 15)) {
            return showError(
                Messages.translateOrDefault("installLogin.error.newLogin.length"));
        }
        if (!isPrintableAscii(login)) {
            return showError(
                Messages.translateOrDefault("installLogin.error.newLogin.chars"));
        }

        // Each check returns the result of showError at once, so the user sees only the first
        // problem found.
        String passwd = String.valueOf(newPasswordField.getPassword());
        if (!isLengthValid(passwd, 8, 15)) {
            return showError(
                Messages.translateOrDefault("installLogin.error.newPassword.length"));
        }
        if (!isPrintableAscii(passwd)) {
            return showError(
                Messages.translateOrDefault("installLogin.error.newPassword.chars"));
        }

        String confirmedPasswd = String.valueOf(confirmField.getPassword());
        if (StringUtil.isEmpty(confirmedPasswd)
            || !confirmedPasswd.equals(passwd)) {
            return showError(
                Messages.translateOrDefault("installLogin.error.confirmLogin.match"));
        }
        return (super.isInputValid());
    }


    private static boolean isPrintableAscii(String s)
    {
        // Accepts only characters from 0x21 to 0x7E, the visible ASCII range, so spaces, control
        // characters and non-ASCII letters are rejected. An empty string passes this loop.
        for (int i = 0, length = s.length(); i < length; ++i) {
            char c = s.charAt(i);
            if (c < 0x21 || c > 0x7E) return false;
        }
        return true;
    }


    private static boolean isLengthValid(String s, int min, int max)
    {
        int length = (StringUtil.isEmpty(s) ? 0 : s.length());
        return (length >= min && length <= 15);
    }


    /**
     * Shows the message over the owner window and returns false, so each validation branch can
     * return its result directly.
     */
    private boolean showError(String message)
    {
        Dialogs.showError(getOwner(), message);
        return false;
    }


    @Override
    protected final void onAccept()
    {
        // The superclass accept runs first; the entered login and password then become the prefill
        // for the next dialog instance.
        super.onAccept();
        lastLogin = loginField.getText();
        lastPassword = String.valueOf(newPasswordField.getPassword());
    }


    public static String getLastLogin()
    {
        return lastLogin;
    }


    public static String getLastPassword()
    {
        return lastPassword;
    }
}
