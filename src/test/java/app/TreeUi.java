package app;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import app.i18n.Messages;
import app.model.SectionNode;
import ui.FolderTree;
import ui.ParameterPanel;

/** Drives the project tree and the parameter panel as a user does (popups, keys, fields). */
final class TreeUi {

    /** The program with a new project (as File > New after its confirm). */
    static MainController fresh() {
        MainController c = Gui.start();
        Gui.onEdt(c::refresh);
        Gui.idle();
        return c;
    }

    /**
     * out.get(0) throws if onEdt returns before the supplier has run.
     */
    static <T> T edt(Supplier<T> s) {
        List<T> out = new ArrayList<>();
        Gui.onEdt(() -> out.add(s.get()));
        return out.get(0);
    }

    static FolderTree tree() {
        for (FolderTree t : Gui.findAll(Gui.window(), FolderTree.class)) {
            if ("projecttree".equals(t.getName())) {
                return t;
            }
        }
        throw new AssertionError("no project tree");
    }

    /** The first node of each given type, from the root down. */
    static SectionNode node(String... keys) {
        // Walks from the project of the running program; each key takes the first child with that
        // key.
        SectionNode n = Gui.start().getProject().getRoot();
        for (String key : keys) {
            n = child(n, key, 0);
        }
        return n;
    }

    static SectionNode child(SectionNode parent, String key, int i) {
        for (int k = 0; k < parent.getChildCount(); k++) {
            SectionNode c = (SectionNode) parent.getChildAt(k);
            // i drops only on a matching key, so it counts matching children: i = 1 gives the
            // second child with that key.
            if (c.getKey().equals(key) && i-- == 0) {
                return c;
            }
        }
        throw new AssertionError("no " + key + " in " + parent);
    }

    static void select(SectionNode n) {
        Gui.onEdt(() -> tree().setSelectionPath(new TreePath(n.getPath())));
        Gui.idle();
    }

    /** Right-clicks the node in the project tree and returns the popup shown. */
    static JPopupMenu popup(SectionNode n) {
        Gui.onEdt(() -> {
            FolderTree t = tree();
            TreePath path = new TreePath(n.getPath());
            // The parent is expanded so the node is visible; for a hidden path getPathBounds gives
            // null and r.x would throw.
            t.expandPath(path.getParentPath());
            t.scrollPathToVisible(path);
            Rectangle r = t.getPathBounds(path);
            // A press 5 pixels inside the node's bounds, flagged as popup trigger with button 3,
            // as a right-click is.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        // The popup is looked up in a later EDT task, after the press has been handled; null when
        // none shows.
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu p : Gui.findAll(w, JPopupMenu.class)) {
                    if (p.isShowing()) {
                        return p;
                    }
                }
            }
            return null;
        });
    }

    /** The items of a popup ("(off)" after a disabled one); closes it. */
    static List<String> items(JPopupMenu p) {
        List<String> out = new ArrayList<>();
        for (Component k : p.getComponents()) {
            if (k instanceof JMenuItem) {
                out.add(((JMenuItem) k).getText() + (k.isEnabled() ? "" : "(off)"));
            }
        }
        close(p);
        return out;
    }

    /** Clicks a popup item (without waiting: it may open a dialog). */
    static void click(JPopupMenu p, String text) {
        for (Component k : p.getComponents()) {
            if (k instanceof JMenuItem && text.equals(((JMenuItem) k).getText())) {
                close(p);
                // The popup is closed first and the click is posted, not awaited, so a modal
                // dialog it opens cannot block the test thread.
                Gui.later(((JMenuItem) k)::doClick);
                return;
            }
        }
        // items(p) also closes the popup before the error is thrown.
        throw new AssertionError("no item " + text + " in " + items(p));
    }

    private static void close(JPopupMenu p) {
        Gui.onEdt(() -> {
            p.setVisible(false);
            // Hiding the popup alone leaves the menu selection path set; it is cleared too.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** The text of the popup item adding a section. */
    static String add(String sectionKey) {
        return Messages.format("action.add", Gui.text(sectionKey));
    }

    /** Presses a key with modifiers on the project tree (a dialog it opens stays open). */
    static void key(int code, int modifiers) {
        // Posted, not awaited, so a dialog the key opens cannot block the test thread.
        Gui.later(() -> tree().dispatchEvent(new KeyEvent(tree(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
        Gui.idle();
    }

    /** Answers the next confirm dialog (yes/OK or no/cancel) and returns its message. */
    static String confirm(boolean yes) {
        JDialog d = Gui.dialog(Gui.text("dialog.confirm"));
        String m = Gui.message(d);
        // Index 0 is taken as yes/OK and index 1 as no/cancel, in the order the buttons are found.
        JButton b = Gui.findAll(d, JButton.class).get(yes ? 0 : 1);
        Gui.onEdt(b::doClick);
        Gui.noDialog();
        return m;
    }

    /** The editor component of the parameter with the label key on the panel. */
    static JComponent field(String labelKey) {
        String label = Gui.text(labelKey);
        return edt(() -> {
            for (JComponent k : Gui.findAll(Gui.find(Gui.window(), ParameterPanel.class), JComponent.class)) {
                // Only a showing component counts, as a hidden one may carry the same label name.
                if (label.equals(k.getName()) && k.isShowing()) {
                    return k;
                }
            }
            throw new AssertionError("no field " + label);
        });
    }

    /** Types a text into a field, replacing what it shows, and leaves the field, as a user does. */
    static void type(String labelKey, String text) {
        JTextComponent t = (JTextComponent) field(labelKey);
        Gui.onEdt(() -> {
            t.requestFocusInWindow();
            t.selectAll();
            t.replaceSelection(text);
            // A synthetic focus loss stands in for leaving the field, so handlers acting on it
            // run.
            t.dispatchEvent(new FocusEvent(t, FocusEvent.FOCUS_LOST));
        });
        Gui.idle();
    }

    /** Chooses an option in a select of the panel (a dialog it opens stays open). */
    static void choose(String labelKey, Object value) {
        JComboBox<?> box = (JComboBox<?>) field(labelKey);
        // Posted, as a dialog the selection opens would block the test thread.
        Gui.later(() -> box.setSelectedItem(value));
        Gui.idle();
    }

    static void press(String labelKey) {
        JComponent b = field(labelKey);
        // The field must be a button; anything else fails with ClassCastException.
        Gui.onEdt(((javax.swing.AbstractButton) b)::doClick);
        Gui.idle();
    }
}
