/*
 * Runs startup on the Swing event thread: installs the look and feel, then has the shared
 * controller start up and show its window.
 */
package app;

import javax.swing.SwingUtilities;

import app.laf.LookAndFeelSetup;

/** Starts the program. */
public final class Main {

    public static void main(String[] args) throws Exception {
        // invokeAndWait blocks main until the block ends and rethrows its failures wrapped in
        // InvocationTargetException, hence the throws clause.
        SwingUtilities.invokeAndWait(() -> {
            LookAndFeelSetup.install();
            MainController controller = MainController.getInstance();
            controller.startup();
            controller.showWindow();
        });
    }
}
