/*
 * Tests project files, copy and paste, and the resource monitor through the main window's menus,
 * ctrl keys and tree popups, answering each modal dialog through Gui. All tests share the one
 * controller from Gui.start. Each test therefore starts with newProject, and the AfterEach method
 * resets the project again. The prj and entries helpers write and read encrypted archives with
 * Values and the ConfigFormat header. This lets tests craft refused files and compare saved
 * archives entry by entry. dump and values turn nodes into strings and lists that assertEquals can
 * compare.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.logic.ConfigFormat;
import app.model.SectionNode;
import expr.Values;

/** Project files, copy and paste, resource monitor: from the main window's menus, keys and popups. */
class ProjectFilesTest {

    /**
     * One input object and one output object, reused by several legacy logic functions below.
     */
    private static final String IO = "<input-obj flags='cwu'/><output-obj flags='crt'/>";

    /**
     * Leaves an empty project behind so that the next test does not inherit this one's nodes.
     */
    @AfterEach
    void leaveANewProject() {
        newProject();
    }

    /**
     * Gui.start builds the controller only once, so every call returns the same instance.
     */
    private static MainController c() {
        return Gui.start();
    }

    /**
     * Walks from the root through the child map, one key per level. Each key must name an existing
     * child.
     */
    private static SectionNode section(String... keys) {
        SectionNode n = c().getProject().getRoot();
        for (String k : keys) {
            n = n.getChildMap().get(k);
        }
        return n;
    }

    private static SectionNode first(String... keys) {
        return (SectionNode) section(keys).getChildAt(0);
    }

    /**
     * Not on the Swing thread by itself; callers wrap it in Gui.onEdt.
     */
    private static SectionNode add(SectionNode container) {
        return c().getProject().addSection(container);
    }

    /**
     * File > New always asks for confirmation here, and the first button accepts it.
     */
    private static void newProject() {
        Gui.menu("menu.file", "menu.file.new");
        Gui.answer("dialog.confirm");
        Gui.noDialog();
    }

    /**
     * When the file exists, the replace question comes before the success message. Each answer
     * waits for its own dialog title, so the order matters.
     */
    private static void saveAs(File file, boolean exists) {
        Gui.menu("menu.file", "menu.file.save_as");
        Gui.chooseFile(file);
        if (exists) {
            assertEquals(Gui.text("file.warning.exists"), Gui.answer("dialog.confirm"));
        }
        assertEquals(Gui.text("project.save.success"), Gui.answer("dialog.info"));
        Gui.noDialog();
    }

    /** File > Open (or Open legacy project) of the file: null when it opened, else the error shown. */
    private static String open(File file, String item) {
        // Opening first confirms dropping the current project. A legacy open also shows an info
        // dialog before the chooser.
        Gui.menu("menu.file", item);
        assertEquals(Gui.text("mainWindow.open.confirm"), Gui.answer("dialog.confirm"));
        if (item.endsWith("legacy")) {
            assertEquals(Gui.text("mainWindow.open_legacy.info"), Gui.answer("dialog.info"));
        }
        Gui.chooseFile(file);
        // Polls for up to 20 seconds. An error dialog ends the wait with its text, and a window
        // title ending in the file's path means the project opened. idle runs first each pass, so
        // queued work lands before the checks.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Gui.idle();
            for (Window w : Window.getWindows()) {
                // The title must equal the error title exactly, so other dialogs are not mistaken
                // for an error.
                if (w instanceof JDialog && w.isShowing() && Gui.text("dialog.error").equals(((JDialog) w).getTitle())) {
                    return Gui.answer("dialog.error");
                }
            }
            if (c().getWindow().getTitle().endsWith(file.toString())) {
                Gui.noDialog();
                return null;
            }
            Gui.pause(50);
        }
        throw new AssertionError("open did not end");
    }

    /** A .prj made from zip entries, encrypted as the program does. */
    private static File prj(File file, Map<String, String> entries) throws Exception {
        // The plain zip is kept beside the target as file.zip. Entries are written in the map's
        // iteration order.
        File zip = new File(file.getPath() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(Values.encryptFile(zip, file, ConfigFormat.getHeader()));
        return file;
    }

    /** The entries of a .prj, decrypted. */
    private static Map<String, String> entries(File prj) throws Exception {
        File zip = new File(prj.getPath() + ".plain");
        assertTrue(Values.decryptFile(prj, zip, ConfigFormat.getHeader()));
        Map<String, String> out = new LinkedHashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // ISO-8859-1 maps each byte to one char, so comparisons of saved entries are
                // byte-exact.
                out.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        return out;
    }

    private static JTree tree() {
        // The tree is the JTree named projecttree. get throws if the window has none.
        return Gui.findAll(c().getWindow(), JTree.class).stream().filter(t -> "projecttree".equals(t.getName())).findFirst().get();
    }

    private static Rectangle select(SectionNode node) {
        JTree t = tree();
        TreePath path = new TreePath(node.getPath());
        Rectangle[] r = new Rectangle[1];
        // Expands the parent, selects and scrolls to the node, and returns its row bounds so popup
        // clicks land on it. The one-element array carries the bounds out of the lambda.
        Gui.onEdt(() -> {
            t.expandPath(path.getParentPath());
            t.setSelectionPath(path);
            t.scrollPathToVisible(path);
            r[0] = t.getPathBounds(path);
        });
        return r[0];
    }

    /** Presses ctrl and the key on the node in the project tree. */
    private static void key(SectionNode node, int key) {
        select(node);
        JTree t = tree();
        // A ctrl key press, delivered synchronously to the tree.
        Gui.onEdt(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The popup of the node in the project tree; its item with the text, or null. */
    private static JMenuItem popupItem(SectionNode node, String text) {
        Rectangle r = select(node);
        JTree t = tree();
        // A right press five pixels inside the row, marked as popup trigger.
        Gui.onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3)));
        // Looks through every showing popup. The last item with matching text wins, and null means
        // none matched.
        JMenuItem found = null;
        for (Window w : Window.getWindows()) {
            for (JPopupMenu m : Gui.findAll(w, JPopupMenu.class)) {
                if (m.isShowing()) {
                    for (JMenuItem i : Gui.findAll(m, JMenuItem.class)) {
                        found = text.equals(i.getText()) ? i : found;
                    }
                    // Hides each popup it read, so the next call starts with none showing.
                    Gui.onEdt(() -> m.setVisible(false));
                }
            }
        }
        return found;
    }

    // ------------------------------------------------------------------

    @Test
    void saveAndOpenGiveBackTheSameProject() throws Exception {
        File file = new File(Gui.folder("prj-roundtrip"), "house.prj");
        newProject();
        // Fills the empty project with sample content. The dump of the whole project is then the
        // reference that open must restore.
        Gui.onEdt(() -> ProjectSample.fill(c()));
        String before = dump(null);
        saveAs(file, false);
        Map<String, String> saved = entries(file);
        // The saved archive holds config.json, three images and the address list, in this order.
        assertEquals(List.of("config.json", "images/res1.png", "images/res2.png", "images/res3.png", "addresses.utf8"),
                new ArrayList<>(saved.keySet()));

        newProject();
        // The pages section is empty after New, so the equal dump after open proves the file
        // restored it.
        assertTrue(section("sectionId.pages").getChildCount() == 0);
        assertEquals(null, open(file, "menu.file.open"));
        assertEquals(before, dump(null));

        // saved again as it came back, the file is the same; Save as asks before replacing it
        Gui.menu("menu.file", "menu.file.save");
        assertEquals(Gui.text("project.save.success"), Gui.answer("dialog.info"));
        assertEquals(saved, entries(file));
        saveAs(file, true);
    }

    @Test
    void openRefusesFilesThatAreNotProjectsOfThisVersion() throws Exception {
        File dir = Gui.folder("prj-refused");
        newProject();
        File good = new File(dir, "good.prj");
        // Written directly by the archive writer. Its config records version 4.0.
        ProjectArchiveWriter.exportProjectArchive(new FileOutputStream(good));
        Map<String, String> entries = entries(good);
        String config = entries.get("config.json");
        assertTrue(config.contains("\"version\":\"4.0\""), config);

        File text = new File(dir, "text.prj");
        Files.writeString(text.toPath(), "not a project");
        File crc = new File(dir, "crc.prj");
        byte[] bytes = Files.readAllBytes(good.toPath());
        // Flipping the lowest bit of the last byte corrupts the file without changing its length.
        bytes[bytes.length - 1] ^= 1;
        Files.write(crc.toPath(), bytes);
        // later.prj claims version 4.9, and bad.prj has the version "4.0.x".
        entries.put("config.json", config.replace("\"version\":\"4.0\"", "\"version\":\"4.9\""));
        File later = prj(new File(dir, "later.prj"), entries);
        entries.put("config.json", config.replace("\"version\":\"4.0\"", "\"version\":\"4.0.x\""));
        File bad = new File(dir, "bad.prj");
        prj(bad, entries);

        // Each file with the message key its opening must show, or null when it opens.
        Object[][] cases = {
            {good, null},
            {text, "project.open.invalid"},
            {crc, "project.open.invalid"},
            {new File(dir, "good.prj.plain"), "project.open.invalid"},
            {later, "project.open.laterVersion"},
            {bad, "project.open.badVersion"},
        };
        // Files are opened one after another into the same window. The good file opens first and
        // each refusal leaves a project open.
        for (Object[] k : cases) {
            String shown = open((File) k[0], "menu.file.open");
            assertEquals(k[1] == null ? null : Gui.text((String) k[1]), shown, k[0].toString());
        }
    }

    @Test
    void legacyProjectBringsInAddressesAndLogicFunctionsAndCanBeSaved() throws Exception {
        File dir = Gui.folder("prj-legacy");
        // The legacy config: one each of gate, multiplexer, delayer, comparator and arithmetic,
        // and two converters.
        String xml = "<config><pages/><logic-functions>"
            + "<gate name='G' op='or' inputs='3' filter='0' sendOnInput='false' triggerMask='5'>"
            + "<input-obj flags='cwu' addresses='2049,i5'/><input-obj flags='cw' addresses=''/><input-obj flags='cwu'/>"
            + "<output-obj flags='crt' addresses='2050'/><lock-obj flags='cwu' addresses='2051' sendOnUnlock='true' lockValue='0'/></gate>"
            + "<mux name='M' op='mux2' type='DPT1' sendOnControl='true'><input-obj flags='cwu'/><input-obj flags='cwu'/>"
            + "<output-obj flags='crt' addresses='2050'/><control-obj flags='cwu' addresses='i5'/></mux>"
            + "<delayer name='D' delayBase='60000' delayFactor='15' cancelOnNext='true' type='DPT5010'>"
            + IO + "</delayer>"
            + "<comparator name='C' op='lt' objs='1o1c' type='DPT5010' format='100' valueB='255' hysteresis='2' true='none'>"
            + IO + "</comparator>"
            + "<converter name='V' type='DPT5003' format='360' value0='0' value1='51'>" + IO + "</converter>"
            + "<converter name='N' fromType='DPT5001' type='DPT5010'>" + IO + "</converter>"
            + "<arithmetic name='A' op='sub' objs='1o1c' type='DPT5010' valueB='7' sendOnInput='false'>"
            + IO + "</arithmetic>"
            + "</logic-functions></config>";
        // The address list has a header line and then one address and name per line, separated by
        // a tab.
        String addresses = "header\nLuces.Planta.1/0/1\tLuz\nLuces.Planta.1/0/2\tLuz 2\nLuces.Planta.1/0/3\tBloqueo\nint/5\tInterno\n";
        File legacy = prj(new File(dir, "old.prj"), Map.of("etc/knxview/config/config.xml", xml,
            "etc/knxview/config/addresses.utf8", addresses));
        newProject();
        assertEquals(null, open(legacy, "menu.file.open_legacy"));

        SectionNode gate = first("sectionId.logic", "sectionId.logicGates");
        // triggerMask 5 is binary 101, giving trigger1 "1", trigger2 "0" and trigger3 "1", with
        // selective triggering on. The lock object and its settings come from lock-obj.
        assertEquals(List.of("G", "or", 3, "0", false, true, "1", "0", "1", true, true, "0"),
            values(gate, "name", "op", "inputs", "filter", "sendOnInput", "selectiveTrigger", "trigger1", "trigger2",
                "trigger3", "lockObj", "sendOnUnlock", "lockValue"));
        // The address 2049 is 1/0/1 in the three-level group layout (1×2048 + 0×256 + 1), and i5
        // becomes int/5. The input whose address list is empty keeps its flags "cw".
        assertEquals("1/0/1 int/5 ", ProjectSample.links(gate.getChild("logicFunction.obj.input1")));
        assertEquals("cw", gate.getChild("logicFunction.obj.input2").getFlags());
        SectionNode mux = first("sectionId.logic", "sectionId.multiplexers");
        assertEquals(List.of("M", "mux2", "DPT1", true), values(mux, "name", "op", "dpt", "sendOnControl"));
        assertEquals("int/5 ", ProjectSample.links(mux.getChild("mux.obj.control1")));
        assertEquals(List.of("D", "60000", 15, "cancel", "DPT5010"),
            values(first("sectionId.logic", "sectionId.delayers"), "name", "base", "factor", "newEvent", "dpt"));
        // valueB 255 on format 100 becomes 100, scaling the 0 to 255 range to 0 to 100.
        assertEquals(List.of("lt", "DPT5001", 100, "none", "0", true), values(first("sectionId.logic", "sectionId.comparators"),
            "op", "dpt", "valueB", "actionTrue", "actionFalse", "sendOnInput"));
        SectionNode converters = section("sectionId.logic", "sectionId.converters");
        // value1 51 on format 360 becomes 72 (51 × 360 / 255). The second converter keeps its
        // source and target types.
        assertEquals(List.of("binary", "DPT5003", 0, 72), values(first("sectionId.logic", "sectionId.converters"),
            "type", "dpt", "value0", "value1"));
        assertEquals(List.of("numeric", "DPT5001", "DPT5010"), values((SectionNode) converters.getChildAt(1), "type", "fromDpt", "dpt"));
        assertEquals(List.of("sub", "1o1c", false), values(first("sectionId.logic", "sectionId.arithmeticFuncs"),
            "op", "objs", "sendOnInput"));
        assertEquals(List.of("Luces.Planta.1/0/1\tLuz", "Luces.Planta.1/0/2\tLuz 2", "Luces.Planta.1/0/3\tBloqueo", "int/5\tInterno"),
            ProjectSample.addresses(c()));

        // The imported project must save as a current .prj without any error.
        saveAs(new File(dir, "new.prj"), false);
    }

    @Test
    void decodeGivesThePlainZipAndEncodeMakesAProjectOfIt() throws Exception {
        File dir = Gui.folder("prj-codec");
        File prj = new File(dir, "p.prj");
        File zip = new File(dir, "p.zip");
        File back = new File(dir, "back.prj");
        newProject();
        Gui.onEdt(() -> add(section("sectionId.logic", "sectionId.delayers")).setParamValue("name", "Coded"));
        saveAs(prj, false);

        // Decode and Encode are found by their literal menu text. Each asks for the source file
        // first and then the destination.
        Gui.menu("menu.file", "Decode project...");
        Gui.chooseFile(prj);
        Gui.chooseFile(zip);
        assertEquals("Done", Gui.answer("dialog.info"));
        try (ZipFile z = new ZipFile(zip)) {
            assertTrue(new String(z.getInputStream(z.getEntry("config.json")).readAllBytes(), "UTF-8").contains("\"Coded\""));
        }
        Gui.menu("menu.file", "Encode project...");
        Gui.chooseFile(zip);
        Gui.chooseFile(back);
        assertEquals("Done", Gui.answer("dialog.info"));
        // Encoding the decoded zip gives back the exact bytes of the saved project.
        assertArrayEquals(Files.readAllBytes(prj.toPath()), Files.readAllBytes(back.toPath()));

        newProject();
        assertEquals(null, open(back, "menu.file.open"));
        assertEquals("Coded", first("sectionId.logic", "sectionId.delayers").getParamValue("name"));

        // Decoding a zip, which is not a project, ends in the failure message.
        Gui.menu("menu.file", "Decode project...");
        Gui.chooseFile(zip);
        Gui.chooseFile(new File(dir, "none.zip"));
        assertEquals("Operation failed", Gui.answer("dialog.error"));
        Gui.noDialog();
    }

    @Test
    void copiedNodeIsPastedOntoANodeOfTheSameKind() {
        newProject();
        SectionNode[] n = new SectionNode[3];
        Gui.onEdt(() -> {
            SectionNode gates = section("sectionId.logic", "sectionId.logicGates");
            n[0] = add(gates);
            n[1] = add(gates);
            n[2] = add(section("sectionId.logic", "sectionId.delayers"));
            n[0].setParamValue("name", "Copied");
            n[0].setParamValue("op", "nor");
            n[0].setParamValue("inputs", 4);
            n[0].setParamValue("lockObj", Boolean.TRUE);
            // Links group address 2049 to the third input, so the paste must carry links too.
            ProjectSample.link(c(), 2049, n[0].getChild("logicFunction.obj.input3"));
        });
        String paste = Gui.text("action.paste");
        // Ctrl+C on the first gate, then Paste from the second gate's popup. The two dumps must
        // then be equal.
        key(n[0], KeyEvent.VK_C);
        JMenuItem item = popupItem(n[1], paste);
        assertTrue(item.isEnabled());
        Gui.onEdt(item::doClick);
        assertEquals(dump(n[0]), dump(n[1]));

        String delayer = dump(n[2]);
        // A gate cannot be pasted onto a delayer. Paste is disabled in the popup, and ctrl+V
        // leaves the delayer's dump unchanged.
        assertFalse(popupItem(n[2], paste).isEnabled());
        key(n[2], KeyEvent.VK_V);
        assertEquals(delayer, dump(n[2]));
    }

    @Test
    void pasteFilterTakesTheKindOfTheNodeAndComponentsOfAnyType() {
        newProject();
        SectionNode[] n = new SectionNode[8];
        Gui.onEdt(() -> {
            SectionNode inputs = section("sectionId.inputs");
            inputs.setParamValue("input0", "switch");
            inputs.setParamValue("input1", "pushbutton");
            n[0] = (SectionNode) inputs.getChildAt(0);
            n[0].setParamValue("switchOn", "toggle");
            n[1] = (SectionNode) inputs.getChildAt(1);
            SectionNode zone = add(section("sectionId.pages"));
            SectionNode page = add(zone);
            page.setParamValue("component0", Boolean.TRUE);
            page.setParamValue("component1", Boolean.TRUE);
            ((SectionNode) page.getChildAt(1)).setParamValue("type", "componentId.lamp");
            n[2] = (SectionNode) page.getChildAt(0);
            n[2].setParamValue("name", "Shown");
            n[3] = (SectionNode) page.getChildAt(1);
            n[4] = add(section("sectionId.email", "sectionId.emailNotifications"));
            n[5] = add(section("sectionId.gsm", "sectionId.gsmNotifications"));
            n[6] = page;
            n[7] = zone;
        });
        // copied, target, paste enabled
        Object[][] cases = {{0, 1, true}, {2, 3, true}, {4, 5, false}, {2, 6, false}, {6, 6, true}};
        for (Object[] k : cases) {
            SectionNode from = n[(Integer) k[0]];
            key(from, KeyEvent.VK_C);
            JMenuItem item = popupItem(n[(Integer) k[1]], Gui.text("action.paste"));
            // The message names both nodes' keys, so a failure shows which case failed.
            assertEquals(k[2], item.isEnabled(), from.getKey() + " on " + n[(Integer) k[1]].getKey());
            if (item.isEnabled()) {
                Gui.onEdt(item::doClick);
            }
        }
        // The zone's popup offers no Copy item.
        assertEquals(null, popupItem(n[7], Gui.text("action.copy")));
        // The first case copied input0 onto input1, so both are switches, and input1's child now
        // has the toggle setting.
        assertEquals(List.of("switch", "switch"), values(section("sectionId.inputs"), "input0", "input1"));
        assertEquals(List.of("toggle"), values((SectionNode) section("sectionId.inputs").getChildAt(1), "switchOn"));
        // Child 1 was set to a lamp. After the second case it has the indicator key and the name
        // Shown of the copied component.
        SectionNode pasted = (SectionNode) n[6].getChildAt(1);
        assertEquals("componentId.indicator", pasted.getKey());
        assertEquals("Shown", pasted.getParamValue("name"));
    }

    @Test
    void resourceMonitorFollowsTheProject() throws Exception {
        File dir = Gui.folder("prj-monitor");
        newProject();
        SectionNode[] zone = new SectionNode[1];
        // Adds one zone and one page inside it, so the monitor starts at one of each.
        Gui.onEdt(() -> add(zone[0] = add(section("sectionId.pages"))));
        Map<String, List<Object>> shown = monitor();
        assertEquals(List.of(1, limit("sectionId.zone")), shown.get(Gui.text("resourcemon.item.zones")));
        assertEquals(List.of(1, limit("sectionId.page")), shown.get(Gui.text("resourcemon.item.pages")));
        assertEquals(List.of(0, limit("sectionId.logic")), shown.get(Gui.text("resourcemon.item.logic")));
        // A single-value row: the minimum firmware read from the dialog's label.
        assertEquals(List.of("4.0.0"), shown.get(Gui.text("resourcemon.minFirmware")));
        // The size row pairs the project size in KB, measured by exporting, with the platform's
        // memory limit.
        assertEquals(List.of(kb(dir), c().getProject().getPlatform().getMemoryLimit()),
            shown.get(Gui.text("resourcemon.item.projectSize")));

        // The add item's text is a pattern whose {0} is replaced by the page label.
        JMenuItem add = popupItem(zone[0], Gui.text("action.add").replace("{0}", Gui.text("sectionId.page")));
        Gui.onEdt(add::doClick);
        Gui.onEdt(() -> section("sectionId.ui").setParamValue("theme", "dark"));
        shown = monitor();
        assertEquals(List.of(2, limit("sectionId.page")), shown.get(Gui.text("resourcemon.item.pages")));
        // The second page and the dark theme together raise the minimum firmware to 4.4.0.
        assertEquals(List.of("4.4.0"), shown.get(Gui.text("resourcemon.minFirmware")));
        assertEquals(kb(dir), shown.get(Gui.text("resourcemon.item.projectSize")).get(0));
    }

    private static int limit(String type) {
        return c().getProject().getPlatform().getLimit(type);
    }

    /** Project > Resource monitor: its rows (count and limit by item) and its firmware line. */
    private static Map<String, List<Object>> monitor() {
        Gui.menu("menu.project", "menu.project.resourcemon");
        JDialog d = Gui.dialog(Gui.text("resourcemon.title"));
        Map<String, List<Object>> out = new LinkedHashMap<>();
        Gui.onEdt(() -> {
            JTable t = Gui.find(d, JTable.class);
            // Table rows map the item label to its count and limit.
            for (int r = 0; r < t.getRowCount(); r++) {
                out.put((String) t.getValueAt(r, 0), List.of(t.getValueAt(r, 1), t.getValueAt(r, 2)));
            }
            for (JLabel l : Gui.findAll(d, JLabel.class)) {
                // A label reads name, colon, value. The part after the last ": " is kept, and a
                // label without one maps its whole text to itself.
                String[] s = l.getText().split(": ");
                out.put(s[0], List.of(s[s.length - 1]));
            }
            // Closes the dialog as its window close button would, and noDialog waits until it is
            // gone.
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        });
        Gui.noDialog();
        return out;
    }

    /** The size in KB of the project as saved (a .prj is the archive and 4 bytes). */
    private static int kb(File dir) throws Exception {
        File f = new File(dir, "size.prj");
        ProjectArchiveWriter.exportProjectArchive(new FileOutputStream(f));
        // Drops the 4 extra bytes and rounds up to whole KB. For example, 5000 bytes gives 4996,
        // and (4996 + 1023) / 1024 = 5.
        return (int) (f.length() - 4 + 1023) / 1024;
    }

    /** The dump of a node, or of the whole project and its addresses (null). */
    private static String dump(SectionNode node) {
        StringBuilder sb = new StringBuilder();
        // Reads on the Swing thread so that the dump sees the project as the window does.
        Gui.onEdt(() -> {
            if (node == null) {
                sb.append(ProjectSample.dump(c()));
            } else {
                ProjectSample.dump(node, "", sb);
            }
        });
        return sb.toString();
    }

    private static List<Object> values(SectionNode node, String... params) {
        List<Object> out = new ArrayList<>();
        for (String p : params) {
            Object v = node.getParamValue(p);
            // Longs and Integers become Integers, so the expected lists can use int literals.
            // Doubles and all other values pass through unchanged.
            out.add(v instanceof Number && !(v instanceof Double) ? (Object) ((Number) v).intValue() : v);
        }
        return out;
    }
}
