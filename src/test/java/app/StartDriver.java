package app;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import app.dialog.CountdownDialog;
import app.dialog.LicenseDialog;
import language.Language;
import ui.MainWindow;

/**
 * Runs the program in a JVM of its own (the tests start it, because its end is System.exit) and answers it
 * through Swing, printing what it sees.
 * <ul>
 * <li>{@code licence <language>}: app.Main; picks the language, types a wrong key, waits for the countdown,
 * then cancels the licence dialog.</li>
 * <li>{@code window}: builds the window behind the licence as {@link Gui#start()} does, but in the language of
 * the folder's iddero-config.cfg; prints the menus, then File &gt; Exit, answered No and then Yes.</li>
 * </ul>
 */
public final class StartDriver {

    public static void main(String[] args) {
        try {
            if (args[0].equals("licence")) {
                licence(args[1]);
            } else {
                window();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(3);
        }
        // The program's own System.exit should end the JVM first. Still being alive after 10 s
        // exits with 2, and any failure exits with 3.
        Gui.pause(10000);
        System.out.println("> still running");
        System.exit(2);
    }

    private static void licence(String language) {
        // Main.main runs on a thread of its own so that this thread can answer its dialogs.
        new Thread(() -> {
            try {
                Main.main(new String[0]);
                System.out.println("> window: " + MainController.getInstance().getWindow().isShowing());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        JDialog d = Gui.dialog("language");
        JComboBox<?> box = Gui.find(d, JComboBox.class);
        Gui.onEdt(() -> box.setSelectedItem(Language.valueOf(language)));
        Gui.press(d, UIManager.getString("OptionPane.okButtonText", d.getLocale()));
        JDialog licence = await(LicenseDialog.class, null);
        d = licence;
        List<JTextField> fields = Gui.findAll(d, JTextField.class);
        System.out.println("> licence: " + d.getTitle() + "|" + fields.get(0).getText());
        // The second text field takes the wrong key, and the first is only printed.
        Gui.onEdt(() -> fields.get(1).setText("1234-5678-9ABC"));
        Gui.press(d, null);
        JDialog countdown = await(CountdownDialog.class, null);
        JButton ok = Gui.find(countdown, JButton.class);
        System.out.println("> error: " + countdown.getTitle() + "|" + Gui.find(countdown, JLabel.class).getText()
                + "|" + ok.isEnabled());
        long start = System.currentTimeMillis();
        // Waits up to 10 s for the countdown to enable its button.
        while (!ok.isEnabled() && System.currentTimeMillis() - start < 10000) {
            Gui.pause(100);
        }
        Gui.press(countdown, null);
        // Passing the first licence dialog excludes it, so only a dialog shown again counts.
        d = await(LicenseDialog.class, licence);
        System.out.println("> asked again: " + d.getTitle() + "|" + Gui.findAll(d, JTextField.class).get(1).getText());
        List<JButton> buttons = Gui.findAll(d, JButton.class);
        Gui.press(d, buttons.get(buttons.size() - 1).getText());
    }

    /** Waits for a showing dialog of the class, other than the one given. */
    private static JDialog await(Class<? extends JDialog> type, JDialog other) {
        // Polls every 50 ms for up to 20 s. The AssertionError reaches the catch in main, which
        // exits with 3.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Gui.pause(50)) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w != other && w.isShowing()) {
                    return (JDialog) w;
                }
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static void window() {
        Gui.onEdt(() -> {
            Language.initialize();
            MainController c = MainController.getInstance();
            // The window is built on the event thread.
            c.window = new MainWindow(c);
            c.refresh();
            c.showWindow();
        });
        MainWindow w = MainController.getInstance().getWindow();
        StringBuilder menus = new StringBuilder();
        for (MenuElement m : w.getJMenuBar().getSubElements()) {
            menus.append(((JMenuItem) m).getText()).append('|');
        }
        System.out.println("> menus: " + menus);
        // Button 1 answers first and button 0 second, which is No and then Yes. Exit is the last
        // item of the first menu.
        for (int answer = 1; answer >= 0; answer--) {
            JMenuItem exit = (JMenuItem) w.getJMenuBar().getMenu(0).getMenuComponent(
                    w.getJMenuBar().getMenu(0).getMenuComponentCount() - 1);
            Gui.later(exit::doClick);
            JDialog confirm = Gui.dialog(null);
            System.out.println("> exit: " + Gui.message(confirm));
            JButton button = Gui.findAll(confirm, JButton.class).get(answer);
            Gui.onEdt(button::doClick);
            Gui.noDialog();
            // Printed after each answer, so the output shows the window still up after No.
            System.out.println("> showing: " + w.isShowing());
        }
    }
}
