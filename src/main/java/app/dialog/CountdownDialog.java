/*
 * Modal message box whose single button stays disabled, showing the seconds left, until a
 * one-second Swing timer reaches zero. The button, Escape and the window close box all go through
 * cancel, which does nothing while the button is disabled, so the dialog cannot be dismissed
 * early. Each showDialog resets the count and restarts the timer.
 */
package app.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import app.i18n.Messages;

public final class CountdownDialog extends BaseDialog
{
    /**
     * The default of 5 is replaced by the constructor argument.
     */
    private int       countdownSeconds = 5;
    /**
     * Package-visible so that CountdownTickListener can decrement it.
     */
    int               remainingSeconds;
    private JButton   acceptButton     = new JButton();
    /**
     * Package-visible so that the tick listener can stop it at zero.
     */
    Timer             timer;

    public CountdownDialog(JFrame parent, String title, String message, int seconds)
    {
        super(parent, title);
        countdownSeconds = seconds;

        acceptButton.addActionListener(cancelAction);

        JRootPane rootPane;
        (rootPane = getRootPane()).setLayout(new BorderLayout(0, 20));
        rootPane.setBorder(BorderFactory.createEmptyBorder(20, 25, 10, 25));
        rootPane.add(new JLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
        rootPane.add(ButtonBarFactory.buildCenteredBar(acceptButton), BorderLayout.SOUTH);

        setIconImage(null);
        // With DO_NOTHING_ON_CLOSE, the close box only reaches the listener, which calls the
        // guarded cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CountdownCloseListener(this));

        rootPane.setDefaultButton(acceptButton);
        bindEscapeKey();

        this.timer = new Timer(1000, new CountdownTickListener(this));
        setResizable(false);
    }

    @Override
    public final void showDialog()
    {
        this.remainingSeconds = this.countdownSeconds;
        updateButton();
        this.timer.restart();
        super.showDialog();
    }

    final void updateButton()
    {
        // With 3 seconds left, the label is the accept text followed by " (3)" and the button is
        // disabled. At 0 or below, the plain text shows and the button is enabled.
        boolean done    = this.remainingSeconds <= 0;
        String  text    = Messages.translateOrDefault("dialog.accept") +
                          (done ?
                               "" :
                                (new StringBuilder().append(" (").append(this.remainingSeconds).append(")").
                                  toString()));

        this.acceptButton.setEnabled(done);
        this.acceptButton.setText(text);
        this.acceptButton.repaint();
    }

    @Override
    protected final void cancel()
    {
        if (this.acceptButton.isEnabled())
            super.cancel();
    }
}
