/*
 * Drives the address book through the main window's menus, popups, dialogs, keys and drops, and
 * checks the resulting tree. Tests start from fresh, which makes a new project with a three-level
 * book, then read the book back through lines, a preorder walk that keys each address node by its
 * key and label. The other helpers simulate input: popup, edit and key send mouse and key events,
 * fill answers the address dialog, drag feeds a transferable to a drop target, and importFile runs
 * an import up to its table and the append or replace question. Calls that open a modal dialog are
 * queued with Gui.later so the test thread can go on to find the dialog.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import app.model.AddressNode;
import app.model.CommObject;

/** The address book jobs of issue 6, driven from the main window as a user does. */
class AddressBookTest {

    /**
     * A header line, then one tab-separated entry per line whose first field joins main group,
     * middle group and address with dots; the Blinds entry has an empty middle group and wildcard
     * levels, and int/5 is an internal address.
     */
    static final String ESF = "Demo house\n"
            + "Lights.Ground floor.1/0/1\tKitchen light\tEIS 1 'Switching' (1 Bit)\tLow\n"
            + "Lights.Ground floor.1/0/2\tHall light\n"
            + "Lights.First floor.1/1/7\tBedroom dimmer\n"
            + "Blinds..2/*/*\tBlinds\n"
            + "int/5\tScene memory\n";
    /**
     * The book lines expected after importing ESF, in tree order; the first six are also what the
     * three-level project archive produces.
     */
    static final List<String> ESF_BOOK = List.of("1 Lights", "1/0 Ground floor", "1/0/1 Kitchen light",
            "1/0/2 Hall light", "1/1 First floor", "1/1/7 Bedroom dimmer", "2 Blinds", "int/5 Scene memory");

    @Test
    void levelsMenuSwitchesTheBookAndKeepsTheChoice() {
        fresh();
        try {
            // The radio item of the Options submenu stores the level count and switches the
            // external root's kind.
            Gui.menu("menu.config", "menu.config.options", "menu.config.options.levels.2");
            Gui.idle();
            assertEquals("2", AppConfig.getProperty("address.levels"));
            assertEquals("EXTERNALS2", externals().getKind().name());
            Gui.onEdt(() -> Gui.start().refresh()); // the choice outlives a new book
            assertEquals(2, book().getLevels());
            assertTrue(levelShown("menu.config.options.levels.2"));
            Gui.menu("menu.config", "menu.config.options", "menu.config.options.levels.3");
            Gui.idle();
            assertEquals("3", AppConfig.getProperty("address.levels"));
            assertEquals("EXTERNALS3", externals().getKind().name());
            assertTrue(levelShown("menu.config.options.levels.3"));
        } finally {
            fresh();
        }
    }

    @Test
    void popupCreatesEditsAndDeletesAddresses() {
        fresh();
        JTree tree = tree("addresstree");
        // The external root's popup offers exactly these three items, in this order.
        assertEquals(List.of("New main group", "Expand all", "Collapse all"), popup(tree, externals(), null));
        popup(tree, externals(), "menu.address.create.main");
        // The dialog proposes a name and number, checked before typing; null keeps the proposed
        // number.
        fill("Main group", "0", "Lights", null);
        popup(tree, node("0 Lights"), "menu.address.create.intermediate");
        fill("Middle group", "0", "Ground floor", null);
        popup(tree, node("0/0 Ground floor"), "menu.address.create.external");
        // A group address under 0/0 gets the key 0/0/1 from the number typed.
        fill("Group address", "1", "Kitchen light", null);
        popup(tree, node("0/0 Ground floor"), "menu.address.create.external");
        fill("Group address", "2", "Hall light", null);
        popup(tree, internals(), "menu.address.create.internal");
        fill("Internal address", "0", "Door", null);
        assertEquals(List.of("0 Lights", "0/0 Ground floor", "0/0/1 Kitchen light", "0/0/2 Hall light",
                "int/0 Door"), bookLines());
        // A node's own text shows only its last level with its label, while the line key holds the
        // full path 0/0/2.
        assertEquals("2 Hall light", node("0/0/2 Hall light").toString());

        // Enter on a selected address opens its edit dialog; renumbering to 9 moves its key to
        // 0/0/9.
        edit(tree, node("0/0/2 Hall light"), KeyEvent.VK_ENTER);
        fill("Hall light", "2", "Corridor", "9");
        // Passing 0 edits by double-click instead; the number 3 moves it again, to 0/0/3.
        edit(tree, node("0/0/9 Corridor"), 0);
        fill("Corridor", "9", "Corridor light", "3");
        assertEquals("3 Corridor light", node("0/0/3 Corridor light").toString());

        select(tree, node("0/0/1 Kitchen light"));
        // Delete is sent later, because the confirmation it opens is modal.
        Gui.later(() -> key(tree, KeyEvent.VK_DELETE));
        JDialog ask = Gui.dialog(Gui.text("dialog.confirm"));
        assertEquals(Gui.text("item.confirmDelete"), Gui.message(ask));
        Gui.press(ask, "OK");
        Gui.noDialog();
        // Only the confirmed node goes; the others keep their order.
        assertEquals(List.of("0 Lights", "0/0 Ground floor", "0/0/3 Corridor light", "int/0 Door"), bookLines());
    }

    @Test
    void dragAndDropLinksObjectsAndAddresses() throws AWTException {
        fresh();
        JTree objects = tree("projecttree");
        JTree addresses = tree("addresstree");
        // 0x0801 is 1/0/1 in three levels: the top five bits give 1, the next three give 0 and the
        // low byte gives 1.
        Gui.onEdt(() -> book().getOrCreateNode(null, null, "Clock", 0x0801));
        AddressNode clock = node("1/0/1 Clock");
        CommObject date = object("Date output");
        CommObject time = object("Time output");

        // Dropping an object onto an address links them and completes the drop with success.
        assertEquals(Boolean.TRUE, drag(objects, date, addresses, clock));
        Gui.noDialog();
        assertEquals(List.of(clock), date.getAddresses());
        // The first table in the window belongs to the form of the object that was dragged and is
        // still selected.
        JTable links = Gui.find(Gui.window(), JTable.class); // the form of the dragged, selected object
        assertEquals(List.of("1/0/1", "Clock"), List.of(links.getValueAt(0, 0), links.getValueAt(0, 1)));
        assertTrue(rowPainted(links), "the new link shows in the links table");

        // The reverse drop, an address onto an object, adds the object to the address's links
        // after the earlier one.
        assertEquals(Boolean.TRUE, drag(addresses, clock, objects, time));
        Gui.noDialog();
        assertEquals(List.of(date, time), clock.getLinks());
        assertEquals(List.of(clock), time.getAddresses());
    }

    @Test
    void esfImportShowsTheTableThenAppendsOrReplaces() throws IOException {
        fresh();
        File esf = write("house.esf", ESF);
        // Rows are the table columns joined by '|': main, middle, name, address with dots; the
        // internal entry has no main group and shows null.
        assertEquals(List.of("Lights|Ground floor|Kitchen light|1.0.1", "Lights|Ground floor|Hall light|1.0.2",
                "Lights|First floor|Bedroom dimmer|1.1.7", "Blinds||Blinds|2.*.*", "null||Scene memory|int.5"),
                importFile("menu.project.import_addresses_esf", esf, null));
        assertEquals(ESF_BOOK, bookLines());

        fresh();
        // The book is not empty here, so every import below asks whether to append or replace.
        Gui.onEdt(() -> book().getOrCreateGroup("Other", 9));
        // Closing the question with the window's X cancels the import and leaves only int/9.
        importFile("menu.project.import_addresses_esf", esf, "X");
        assertEquals(List.of("int/9 Other"), bookLines());
        importFile("menu.project.import_addresses_esf", esf, "address.import.add");
        // Appending keeps int/9 Other and adds the eight imported lines.
        assertEquals(ESF_BOOK.size() + 1, bookLines().size());
        assertTrue(bookLines().contains("int/9 Other"));
        importFile("menu.project.import_addresses_esf", esf, "address.import.replace");
        // Replacing drops int/9 Other and leaves exactly the imported book.
        assertEquals(ESF_BOOK, bookLines());

        Gui.menu("menu.project", "menu.project.import_addresses_esf");
        // A file with only a header line shows an error instead of the import table, so importFile
        // is not used.
        Gui.chooseFile(write("empty.esf", "header only\n"));
        assertEquals(Gui.text("address.import.none"), Gui.answer("dialog.error"));
    }

    @Test
    void knxprojImportReadsTheProjectOrSaysItIsProtected() throws IOException {
        fresh();
        // Addresses are written as decimal integers: 0x0802 becomes 1/0/2 and 0x0907, with middle
        // bits 001 and low byte 7, becomes 1/1/7.
        File three = knxproj("three.knxproj", "ThreeLevel", range("Lights", range("Ground floor",
                ga("Kitchen light", 0x0801) + ga("Hall light", 0x0802)) + range("First floor", ga("Bedroom dimmer", 0x0907))));
        assertEquals(List.of("Lights|Ground floor|Kitchen light|1.0.1", "Lights|Ground floor|Hall light|1.0.2",
                "Lights|First floor|Bedroom dimmer|1.1.7"), importFile("menu.project.import_addresses_knxproj", three, null));
        assertEquals(ESF_BOOK.subList(0, 6), bookLines());

        Gui.menu("menu.project", "menu.project.import_addresses_knxproj");
        // An archive holding only a signature and an inner zip shows the protected error, and the
        // six lines from before stay.
        Gui.chooseFile(knxproj("locked.knxproj", null, null));
        assertEquals(Gui.text("address.import.protected"), Gui.answer("dialog.error"));
        assertEquals(6, bookLines().size());
    }

    @Test
    void easyToolImportShowsItsEntriesAndAddsThemToTheBook() throws IOException {
        fresh();
        // Addresses are hex strings: 0A01 splits into 1/2/1, and 1203 into 2/2/3 (top five bits 2,
        // next three 2, low byte 3).
        File xml = write("easytool.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><project><configurator type=\"KNX\">"
                + "<application name=\"Lighting\"><index index=\"1\" label=\"Living\" type=\"Switch\" number=\"1\""
                + " room=\"Living room\" zone=\"Ground\"><datapointtypes channel=\"CH1\"><device name=\"Actuator\">"
                + "<datapointtype name=\"DPT_Switch\"><groupobject address=\"0A01\"/>"
                + "</datapointtype></device></datapointtypes></index></application>"
                + "<application name=\"Blinds\"><index index=\"2\" label=\"\" type=\"Shutter\" number=\"2\" room=\"Office\""
                + " zone=\"First\"><datapointtype name=\"DPT_UpDown\"><groupobject address=\"1203\"/></datapointtype>"
                + "</index></application></configurator></project>");
        // no easytool language bundle on the class path: data points show their own codes
        assertEquals(List.of("Lighting|1 Living|Switch|1|Living room|Ground|DP_Switch|0x0A01|1.2.1",
                "Blinds|2 |Shutter|2|Office|First|DP_UpDown|0x1203|2.2.3"),
                importFile("menu.project.import_easytool", xml, null));
        // Main and middle groups get default names, and each address label combines index, label
        // and data point type; an empty label leaves only the index in the brackets.
        assertEquals(List.of("1 Main group", "1/2 Middle group", "1/2/1 [1_Living] DPT_Switch", "2 Main group",
                "2/2 Middle group", "2/2/3 [2] DPT_UpDown"), bookLines());
    }

    @Test
    void esfExportWritesTheBookAsImportReadsIt() throws IOException {
        fresh();
        importFile("menu.project.import_addresses_esf", write("house.esf", ESF), null);
        // The chosen file has no extension; the export writes to the same name plus .esf.
        File out = new File(DIR, "book");
        Gui.menu("menu.project", "menu.project.export_addresses_esf");
        Gui.chooseFile(out);
        assertEquals(Gui.text("address.save.success"), Gui.answer("dialog.info"));
        // Each exported line holds only the dotted key and the label, under a header line from the
        // text resources.
        assertEquals(List.of(Gui.text("project.addresses.header"), "Lights.Ground floor.1/0/1\tKitchen light",
                "Lights.Ground floor.1/0/2\tHall light", "Lights.First floor.1/1/7\tBedroom dimmer",
                "Blinds..2/*/*\tBlinds", "int/5\tScene memory"), Files.readAllLines(new File(out + ".esf").toPath()));
        fresh();
        // Importing the exported file gives back the same book, so export and import agree.
        importFile("menu.project.import_addresses_esf", new File(out + ".esf"), null);
        assertEquals(ESF_BOOK, bookLines());
    }

    /** A new project with a 3-level book. */
    static void fresh() {
        Gui.start();
        // The level count is set before refresh, which builds the new book with it.
        AppConfig.setProperty("address.levels", "3");
        // refresh runs on the event thread because it rebuilds the trees shown.
        Gui.onEdt(() -> Gui.start().refresh());
    }

    static app.model.AddressTree book() {
        return Gui.start().getAddressBook();
    }

    static AddressNode root() {
        return (AddressNode) book().getTreeModel().getRoot();
    }
    static AddressNode externals() {
        // The root has the external addresses as its first child and the internal ones as its
        // second.
        return (AddressNode) root().getChildAt(0);
    }

    static AddressNode internals() {
        return (AddressNode) root().getChildAt(1);
    }

    /** The address nodes by "key label", in tree order. */
    static Map<String, AddressNode> lines() {
        Map<String, AddressNode> out = new LinkedHashMap<>();
        // Preorder gives tree order; nodes whose kind has no address, such as the two roots, are
        // left out.
        for (Enumeration<?> e = root().preorderEnumeration(); e.hasMoreElements();) {
            AddressNode n = (AddressNode) e.nextElement();
            if (n.getKind().hasAddress()) {
                // Two nodes with the same key and label would share one entry, the later node
                // replacing the earlier in place.
                out.put(n.getKeyName() + " " + n.getLabel(), n);
            }
        }
        return out;
    }

    static List<String> bookLines() {
        return new ArrayList<>(lines().keySet());
    }

    static AddressNode node(String line) {
        // The message lists the lines present, which shows what the book held when a lookup fails.
        assertTrue(lines().containsKey(line), line + " in " + lines().keySet());
        return lines().get(line);
    }

    static CommObject object(String label) {
        // Returns the first object in preorder whose text equals the label.
        for (Enumeration<?> e = Gui.start().getProject().getRoot().preorderEnumeration(); e.hasMoreElements();) {
            Object n = e.nextElement();
            if (n instanceof CommObject && label.equals(n.toString())) {
                return (CommObject) n;
            }
        }
        throw new AssertionError("No object " + label);
    }

    static JTree tree(String name) {
        // Trees are told apart by their component name.
        for (JTree t : Gui.findAll(Gui.window(), JTree.class)) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        throw new AssertionError("No tree " + name);
    }

    /** True when the Config > Options item of the key is the selected one. */
    static boolean levelShown(String key) {
        // The fourth menu of the bar holds the Options submenu as its first component; every entry
        // of that submenu is cast to a radio item.
        for (Component c : ((JMenu) Gui.window().getJMenuBar().getMenu(3).getMenuComponent(0)).getMenuComponents()) {
            // The first selected item decides the answer; false when none is selected.
            if (((JRadioButtonMenuItem) c).isSelected()) {
                return Gui.text(key).equals(((JRadioButtonMenuItem) c).getText());
            }
        }
        return false;
    }

    static void select(JTree tree, DefaultMutableTreeNode node) {
        Gui.onEdt(() -> {
            TreePath p = new TreePath(node.getPath());
            // Expanding the parent makes the node visible, so its bounds can be read for a click.
            tree.expandPath(p.getParentPath());
            tree.setSelectionPath(p);
            tree.scrollPathToVisible(p);
        });
    }

    static Point center(JTree tree, DefaultMutableTreeNode node) {
        // Path bounds exist only for a visible node, which is why callers select the node first.
        Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Right-clicks the node; clicks the popup item with the key (when given), returns the item texts. */
    static List<String> popup(JTree tree, DefaultMutableTreeNode node, String key) {
        select(tree, node);
        Gui.onEdt(() -> {
            Point p = center(tree, node);
            // A right-button press with the popup-trigger flag set, at the node's centre, opens
            // the node's popup.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
        });
        List<String> texts = new ArrayList<>();
        List<JMenuItem> items = new ArrayList<>();
        Gui.onEdt(() -> {
            // The open popup is on the menu selection path; its items are gathered on the event
            // thread.
            for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath()) {
                items.addAll(Gui.findAll((JPopupMenu) m, JMenuItem.class));
            }
            items.forEach(i -> texts.add(i.getText()));
        });
        // Closing and clicking are queued, because an item may open a modal dialog; a key whose
        // text is not among the items gives index -1 and throws.
        Gui.later(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            if (key != null) {
                items.get(texts.indexOf(Gui.text(key))).doClick();
            }
        });
        Gui.idle();
        return texts;
    }

    /** Checks the fields of the address dialog, types name and number (kept when null) and accepts. */
    static void fill(String shownName, String shownNumber, String name, String number) {
        JDialog d = Gui.dialog(Gui.text("addressDialog.title"));
        // The first text field holds the name and the second the number.
        List<JTextField> f = Gui.findAll(d, JTextField.class);
        assertEquals(List.of(shownName, shownNumber), List.of(f.get(0).getText(), f.get(1).getText()));
        Gui.onEdt(() -> {
            f.get(0).setText(name);
            f.get(1).setText(number == null ? shownNumber : number);
        });
        Gui.press(d, Gui.text("dialog.accept"));
        Gui.noDialog();
    }

    /** Opens the edit dialog of the node with the key, or with a double-click when 0. */
    static void edit(JTree tree, AddressNode node, int keyCode) {
        select(tree, node);
        Gui.later(() -> {
            if (keyCode != 0) {
                key(tree, keyCode);
            } else {
                Point p = center(tree, node);
                // A click event with a count of 2 acts as a double-click.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        p.x, p.y, 2, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Clicks a button without waiting (for what opens a modal dialog). */
    static void pressLater(java.awt.Container c, String text) {
        for (javax.swing.AbstractButton b : Gui.findAll(c, javax.swing.AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // The click is queued, so a modal dialog it opens does not block the test thread.
                Gui.later(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static void key(Component c, int keyCode) {
        // A key press with no modifiers, sent straight to the component.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Drags a node of one tree onto a node of the other as a drop does: the source tree's handler
     * makes the transferable, the target tree's drop target gets drag-enter and drop. Returns the
     * handler's result, false when nothing is dropped, null while a message of the drop shows.
     */
    static Boolean drag(JTree from, DefaultMutableTreeNode dragged, JTree to, DefaultMutableTreeNode onto) {
        // The source handler exports the current selection, so the dragged node is selected first.
        select(from, dragged);
        Clipboard clip = new Clipboard("drag");
        Gui.onEdt(() -> from.getTransferHandler().exportToClipboard(from, clip, TransferHandler.MOVE));
        // A private clipboard stands in for the drag session; empty contents mean the handler
        // exported nothing and the drop is skipped with false.
        Transferable t = clip.getContents(null);
        if (t == null) {
            return false;
        }
        // A one-element array lets the queued lambda hand back its result; it stays null while a
        // message of the drop is still open.
        Boolean[] result = new Boolean[1];
        Gui.onEdt(() -> to.scrollPathToVisible(new TreePath(onto.getPath())));
        // Drag-enter and drop are queued, because the drop may open a modal message.
        Gui.later(() -> {
            Point at = center(to, onto);
            DropTarget target = to.getDropTarget();
            int move = DnDConstants.ACTION_MOVE;
            target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), at, move, move));
            // The event is subclassed so the drop reads the exported transferable, and so that
            // rejecting or completing the drop records the result.
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), at, move, move) {
                @Override
                public boolean isDataFlavorSupported(DataFlavor f) {
                    return t.isDataFlavorSupported(f);
                }

                @Override
                public Transferable getTransferable() {
                    return t;
                }

                @Override
                public void rejectDrop() {
                    result[0] = false;
                }

                @Override
                public void dropComplete(boolean success) {
                    result[0] = success;
                }
            });
        });
        Gui.idle();
        return result[0];
    }

    /** True when the first row of the table shows on the screen (more than one colour in it). */
    static boolean rowPainted(JTable table) throws AWTException {
        // Up to 40 tries with 50 ms between them give the table time to repaint.
        for (int i = 0; i < 40; i++) {
            Gui.idle();
            Rectangle r = table.getCellRect(0, 0, false);
            // Cell bounds are relative to the table and are moved to screen coordinates for the
            // capture.
            r.translate(table.getLocationOnScreen().x, table.getLocationOnScreen().y);
            BufferedImage img = new Robot().createScreenCapture(r);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    // Any pixel that differs from the top-left one means the cell holds drawn
                    // content rather than plain background.
                    if (img.getRGB(x, y) != img.getRGB(0, 0)) {
                        return true;
                    }
                }
            }
            Gui.pause(50);
        }
        return false;
    }

    /**
     * Imports a file through the Project menu: returns the rows of the import table, imports them and
     * answers the append/replace choice with the key (or "X": closes it with the window's X).
     */
    static List<String> importFile(String menuKey, File file, String choice) {
        Gui.menu("menu.project", menuKey);
        Gui.chooseFile(file);
        // The easytool import has its own table title; the other imports share one.
        JDialog d = Gui.dialog(Gui.text(menuKey.endsWith("easytool") ? "easyToolImport.title" : "knxImport.title"));
        List<String> rows = new ArrayList<>();
        JTable t = Gui.find(d, JTable.class);
        Gui.onEdt(() -> {
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder sb = new StringBuilder();
                for (int c = 0; c < t.getColumnCount(); c++) {
                    // Each cell's value is appended with its own text, so a null cell reads
                    // "null".
                    sb.append(c == 0 ? "" : "|").append(t.getValueAt(r, c));
                }
                rows.add(sb.toString());
            }
        });
        Gui.press(d, Gui.text("address.import.import"));
        if (choice != null) {
            JDialog c = Gui.dialog(Gui.text("address.import.title")); // the table is closed by now
            if (choice.equals("X")) {
                Gui.onEdt(() -> c.dispatchEvent(new WindowEvent(c, WindowEvent.WINDOW_CLOSING)));
            } else {
                Gui.onEdt(() -> {
                    for (JRadioButton b : Gui.findAll(c, JRadioButton.class)) {
                        // Only the radio button whose text matches the choice ends up selected.
                        b.setSelected(b.getText().equals(Gui.text(choice)));
                    }
                });
                Gui.press(c, "OK");
            }
        }
        Gui.noDialog();
        return rows;
    }

    /**
     * All files of these tests go to one folder.
     */
    static final File DIR = Gui.folder("issue6");

    static File write(String name, String text) throws IOException {
        File f = new File(DIR, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** An ETS project archive with the address style and group ranges; a protected one when style is null. */
    static File knxproj(String name, String style, String ranges) throws IOException {
        File f = new File(DIR, name);
        // Each XML entry begins with this root and project element and closes them itself.
        String knx = "<KNX xmlns=\"http://knx.org/xml/project/21\"><Project Id=\"P-0A1B\">";
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            // A protected archive holds only a signature and an inner zip entry, with no project
            // XML.
            if (style == null) {
                entry(z, "P-0A1B.signature", "signature");
                entry(z, "P-0A1B.zip", "encrypted");
            } else {
                // project.xml gives the address style; 0.xml holds the nested group ranges.
                entry(z, "P-0A1B/project.xml", knx + "<ProjectInformation GroupAddressStyle=\"" + style
                        + "\"/></Project></KNX>");
                entry(z, "P-0A1B/0.xml", knx + "<Installations><Installation><GroupAddresses><GroupRanges>" + ranges
                        + "</GroupRanges></GroupAddresses></Installation></Installations></Project></KNX>");
            }
        }
        return f;
    }

    private static void entry(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    /**
     * Ranges nest by putting one range's text inside another's body.
     */
    static String range(String name, String body) {
        return "<GroupRange Name=\"" + name + "\">" + body + "</GroupRange>";
    }

    static String ga(String name, int address) {
        // The address is written in decimal, so 0x0801 appears as 2049.
        return "<GroupAddress Name=\"" + name + "\" Address=\"" + address + "\"/>";
    }
}
