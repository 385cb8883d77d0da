package app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import app.i18n.Messages;
import language.Language;
import ui.MainWindow;

/**
 * Test harness: the program as {@link MainController#startup()} builds it
 * after the licence check (language, main window, refresh), and helpers that
 * drive it the way a user does: menus, dialogs and file choosers.
 */
public final class Gui {

    /**
     * This is the wait limit in ms for dialog and noDialog.
     */
    private static final long TIMEOUT = 20000;
    /**
     * The controller is built once per JVM and shared by every test class.
     */
    private static MainController controller;

    private Gui() {
    }

    /** The controller with its main window, shown, in English. */
    public static synchronized MainController start() {
        if (controller == null) {
            // The settings file is written before the window is built, so the program starts in
            // English. It is written only on the first call.
            try (FileOutputStream out = new FileOutputStream("iddero-config.cfg")) {
                out.write("ui.language=en\n".getBytes("ISO-8859-1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            onEdt(() -> {
                Language.initialize();
                MainController c = MainController.getInstance();
                c.window = new MainWindow(c);
                c.refresh();
                c.showWindow();
                // The controller is assigned last, on the Swing thread. invokeAndWait makes it
                // visible to the return below.
                controller = c;
            });
        }
        return controller;
    }

    public static MainWindow window() {
        return start().getWindow();
    }

    /** Runs on the Swing thread and waits; rethrows what it throws. */
    public static void onEdt(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                // invokeAndWait called from the Swing thread itself throws, so the task runs
                // directly here.
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // Runtime exceptions pass through unchanged. Checked exceptions and errors, assertion
            // failures included, come wrapped in IllegalStateException.
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs on the Swing thread without waiting (for what opens a modal dialog). */
    public static void later(Runnable r) {
        // A modal dialog opened by r would otherwise block the caller until it closes.
        SwingUtilities.invokeLater(r);
    }

    /** Clicks the menu item reached through the given language keys, e.g. "menu.file", "menu.file.new". */
    public static void menu(String... keys) {
        MenuElement current = window().getJMenuBar();
        for (String key : keys) {
            current = child(current, text(key));
        }
        JMenuItem item = (JMenuItem) current;
        // The click runs later because a menu item may open a modal dialog.
        later(item::doClick);
    }

    private static MenuElement child(MenuElement parent, String text) {
        // Items are matched by their shown text. Elements that are not menu items, such as a
        // menu's popup, are searched through.
        for (MenuElement e : parent.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return e;
            }
            if (!(e instanceof JMenuItem)) {
                MenuElement found = child(e, text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (parent instanceof JMenu) {
            return null;
        }
        throw new AssertionError("No menu item " + text);
    }

    /** The text a key shows, without its mnemonic mark. */
    public static String text(String key) {
        // For example, "&File" gives "File".
        return Messages.translateOrDefault(key).replace("&", "");
    }

    /** Waits for a showing dialog whose title contains the text (any, when null). */
    public static JDialog dialog(String title) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && (title == null || String.valueOf(((JDialog) w).getTitle()).contains(title))) {
                    return (JDialog) w;
                }
            }
            pause(50);
        }
        throw new AssertionError("No dialog " + title);
    }

    /** Waits until no dialog shows. */
    public static void noDialog() {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            boolean showing = false;
            for (Window w : Window.getWindows()) {
                // Any showing dialog counts, including ones the test did not open.
                showing |= w instanceof JDialog && w.isShowing();
            }
            if (!showing) {
                // Events queued by the closing are handled before returning.
                idle();
                return;
            }
            pause(50);
        }
        throw new AssertionError("A dialog stays open");
    }

    /** The message of the option pane in a dialog. */
    public static String message(JDialog d) {
        JOptionPane pane = find(d, JOptionPane.class);
        Object m = pane.getMessage();
        // A component message yields the texts of all its text fields, joined with no separator.
        if (m instanceof Component) {
            StringBuilder sb = new StringBuilder();
            for (JTextComponent t : findAll((Component) m, JTextComponent.class)) {
                sb.append(t.getText());
            }
            return sb.toString();
        }
        return String.valueOf(m);
    }

    /** Waits for a message dialog with the title key, returns its text and closes it with its first button. */
    public static String answer(String titleKey) {
        JDialog d = dialog(text(titleKey));
        String m = message(d);
        press(d, null);
        return m;
    }

    /** Clicks the button with the text (the first button, when null) in a window. */
    public static void press(Container c, String text) {
        for (AbstractButton b : findAll(c, AbstractButton.class)) {
            // Buttons are searched in tree order, and hidden ones are skipped.
            if (b.isShowing() && (text == null || text.equals(b.getText()))) {
                onEdt(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** Answers the next file chooser with the given file. */
    public static void chooseFile(File file) {
        // Whichever dialog shows first is taken as the chooser.
        JDialog d = dialog(null);
        JFileChooser fc = find(d, JFileChooser.class);
        onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** Waits until the Swing thread has handled what is queued. */
    public static void idle() {
        // The empty task returns only after everything queued before it has run.
        onEdt(() -> {
        });
    }

    public static <T> T find(Component c, Class<T> type) {
        List<T> all = findAll(c, type);
        if (all.isEmpty()) {
            throw new AssertionError("No " + type.getSimpleName() + " in " + c);
        }
        return all.get(0);
    }

    public static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(c, type, out);
        return out;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> out) {
        // The component itself comes first (pre-order), so find returns the outermost match.
        if (type.isInstance(c)) {
            out.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, out);
            }
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new empty folder under the test run folder. */
    public static File folder(String name) {
        // The path is relative to the working folder. Earlier content is deleted, so each call
        // starts empty.
        File dir = new File("files", name);
        deleteTree(dir);
        dir.mkdirs();
        return dir;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        // Children are deleted first, and a failed delete is ignored.
        f.delete();
    }
}
