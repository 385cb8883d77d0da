package com.jalrerio.sys;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Shell services: the user's application data folder, and the modal
 * progress window shown while a background task runs.
 */
public class Win32ShellUtils {

    private final JDialog dialog;
    private final JProgressBar progressBar;

    public Win32ShellUtils(JFrame frame, String title, String message) {
        // Application modal, so setShowing(true) blocks the calling thread until close() disposes
        // the window.
        dialog = new JDialog(frame, title, Dialog.ModalityType.APPLICATION_MODAL);
        // The user cannot close the window; only close() ends it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        progressBar = new JProgressBar(0, 100);
        // The bar stays indeterminate until the first setProgress call.
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
    }

    /** The Windows AppData folder of the user. */
    public static String getAppDataFolder() {
        String folder = System.getenv("APPDATA");
        // When APPDATA is not set, for example outside Windows, the user's home folder is used
        // instead.
        return folder != null ? folder : System.getProperty("user.home");
    }

    /** Shows the window; being modal, it returns when {@link #close()} is called. */
    public void setShowing(boolean showing) {
        dialog.setVisible(showing);
    }

    public void setProgress(int percent) {
        // The first progress value switches the bar to determinate. Values outside 0..100 are
        // clamped by the bar's model.
        progressBar.setIndeterminate(false);
        progressBar.setValue(percent);
    }

    public void close() {
        // Disposing the window also lets a blocked setShowing(true) return.
        dialog.dispose();
    }
}
