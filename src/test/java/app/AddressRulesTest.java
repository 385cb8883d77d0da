/*
 * Exercises the address book rules, partly through the running window and partly on the model
 * directly. It covers the number dialog's proposals and refusals, switching between three-level
 * and two-level addresses, ESF lines read and written back, and links refused for size or for
 * groups. It also reads group addresses from knxproj files of each address style and merges
 * configurator entries from an XML project. Tests that touch the shared book call
 * AddressBookTest.fresh() before and again in a finally block, so nodes and the level setting
 * never carry over to the next test. Book edits run on the event thread through Gui.onEdt.
 */
package app;

import static app.AddressBookTest.book;
import static app.AddressBookTest.bookLines;
import static app.AddressBookTest.drag;
import static app.AddressBookTest.externals;
import static app.AddressBookTest.ga;
import static app.AddressBookTest.internals;
import static app.AddressBookTest.knxproj;
import static app.AddressBookTest.node;
import static app.AddressBookTest.object;
import static app.AddressBookTest.range;
import static app.AddressBookTest.tree;
import static app.AddressBookTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import app.config.AddressEntry;
import app.config.ConfigParser;
import app.model.AddressNode;
import app.model.AddressQuery;
import app.model.AddressTree;
import app.model.CommObject;
import app.model.SectionNode;
import model.KnxprojImporter;

/** The rules the address book jobs rest on: numbers, levels, ESF lines, links, importers. */
class AddressRulesTest {

    /**
     * Seeds 0/0/1 and 1/0/0 so the dialog has a next free number to propose and a taken one to
     * refuse. Each refused call names the node, the popup item, the proposed number, then pairs of
     * typed number and expected error text.
     */
    @Test
    void theAddressDialogRefusesBadNumbers() {
        AddressBookTest.fresh();
        JTree tree = tree("addresstree");
        Gui.onEdt(() -> {
            book().getOrCreateNode(null, null, "Zero", 0x0001); // 0/0/1
            book().getOrCreateNode(null, null, "Low", 0x0800); // 1/0/0
        });
        // Out-of-range texts end with "0-" followed by the upper bound, so only the bound is
        // appended per call below.
        String range = Gui.text("addressDialog.outOfRange") + ": 0-";
        try {
            // Under 0/0 the proposal is 2 because Zero holds 1. 256 passes the 0-255 sub range, 0
            // is reserved for broadcast, 1 is a duplicate, and x is not an integer.
            refused(tree, node("0/0 Middle group"), "menu.address.create.external", "2", "256", range + "255",
                    "0", Gui.text("addressDialog.reserved.broadcast"), "1", Gui.text("addressDialog.duplicated") + ": 1",
                    "x", Gui.text("addressDialog.notInteger"));
            // Under 1/0 the proposal is 1 because Low already holds 1/0/0.
            refused(tree, node("1/0 Middle group"), "menu.address.create.external", "1");
            // Middle groups run 0-7 and 1/0 exists, so 1 is proposed and 8 refused.
            refused(tree, node("1 Main group"), "menu.address.create.intermediate", "1", "8", range + "7");
            // Main groups 0 and 1 exist, so 2 is proposed, and main groups stop at 31.
            refused(tree, externals(), "menu.address.create.main", "2", "32", range + "31");
            // Editing shows the group's own number, and changing main group 1 to 0 gets the
            // reserved-subgroups text.
            refused(tree, node("1 Main group"), "action.edit", "1", "0", Gui.text("addressDialog.reserved.subgroups"));
            // Internal addresses are one number from 0 to 65535, and none exist yet, so 0 is
            // proposed.
            refused(tree, internals(), "menu.address.create.internal", "0", "65536", range + "65535");
            // With two levels a main group holds addresses directly, so the range widens to
            // 0-2047, and Low at 1/0 makes 1 the proposal.
            Gui.onEdt(() -> book().setLevels(2));
            refused(tree, node("1 Main group"), "menu.address.create.external", "1", "2048", range + "2047");
        } finally {
            AddressBookTest.fresh();
        }
    }

    /** Opens the dialog of the popup item, checks the number proposed, tries numbers that are refused. */
    private static void refused(JTree tree, AddressNode node, String key, String proposed, String... numbersAndErrors) {
        // numbersAndErrors alternates typed number and expected error, so it must have even
        // length. The second text field is the one holding the number.
        AddressBookTest.popup(tree, node, key);
        JDialog d = Gui.dialog(Gui.text("addressDialog.title"));
        List<JTextField> f = Gui.findAll(d, JTextField.class);
        assertEquals(proposed, f.get(1).getText());
        for (int i = 0; i < numbersAndErrors.length; i += 2) {
            String number = numbersAndErrors[i];
            Gui.onEdt(() -> f.get(1).setText(number));
            // The press is queued rather than awaited because a refusal opens a modal error
            // message, which Gui.answer then reads.
            AddressBookTest.pressLater(d, Gui.text("dialog.accept"));
            assertEquals(numbersAndErrors[i + 1], Gui.answer("dialog.error"), number);
        }
        // Cancel closes the dialog so the next call can open its own.
        Gui.press(d, Gui.text("dialog.cancel"));
        Gui.noDialog();
    }

    /**
     * A raw number splits into bits 15-11, 10-8 and 7-0 for three levels, or main and an 11-bit
     * rest for two. For example, 0x0907 is 1/1/7 or 1/263, since 1*256+7=263, and 0xFFFF is
     * 31/7/255 or 31/2047.
     */
    @Test
    void levelsSplitAndJoinAddressesAndKeepTheirLinks() throws IOException {
        AddressBookTest.fresh();
        // Both lines are parsed before any level change, to be resolved later into a book of the
        // other style.
        AddressQuery line3 = query("Main.Mid.2/1/7\tX");
        AddressQuery line2 = query("Main.3/1500\tY");
        int[] raw = { 0x0801, 0x0907, 0xFFFF, 0x0100 };
        List<String> three = List.of("1/0/1", "1/1/7", "31/7/255", "0/1/0");
        List<String> two = List.of("1/1", "1/263", "31/2047", "0/256");
        CommObject date = object("Date output");
        AddressNode[] nodes = new AddressNode[raw.length];
        Gui.onEdt(() -> {
            for (int i = 0; i < raw.length; i++) {
                nodes[i] = book().getOrCreateNode(null, null, "A" + i, raw[i]);
                // Asking again for an existing number returns the same node and keeps its first
                // name, as the A0-A3 lines below show.
                assertEquals(nodes[i], book().getOrCreateNode(null, null, "again", raw[i]));
                assertEquals(three.get(i), nodes[i].getKeyName());
                assertEquals(three.get(i).replace('/', '.'), book().formatAddress(raw[i]));
            }
            // The link is made before the switch so the test can see it follow the address from
            // 1/1/7 to 1/263.
            Gui.start().linkItems(nodes[1], date);
            book().setLevels(2);
        });
        try {
            // With two levels the middle groups vanish, and each main group lists its addresses
            // sorted by number.
            assertEquals(List.of("0 Main group", "0/256 A3", "1 Main group", "1/1 A0", "1/263 A1", "31 Main group",
                    "31/2047 A2"), bookLines());
            assertEquals(List.of(node("1/263 A1")), date.getAddresses());
            assertEquals(List.of(date), node("1/263 A1").getLinks());
            Gui.onEdt(() -> {
                for (int i = 0; i < raw.length; i++) {
                    assertEquals(two.get(i), book().getOrCreateNode(null, null, "x", raw[i]).getKeyName());
                    assertEquals(two.get(i).replace('/', '.'), book().formatAddress(raw[i]));
                }
                // a 3-level line read into a 2-level book
                assertEquals("2/263", book().resolveQuery(line3).getKeyName());
                // Switching back splits 1/263 again into 1/1/7 (263 = 1*256+7). In the same way,
                // 3/1500 resolves to 3/5/220 because 1500 = 5*256+220.
                book().setLevels(3);
                // and a 2-level line into a 3-level book
                assertEquals("3/5/220", book().resolveQuery(line2).getKeyName());
            });
            // The link survives the round trip and points at the re-split node.
            assertEquals(List.of(node("1/1/7 A1")), date.getAddresses());
            // X, made while the book had two levels as 2/263, shows again as 2/1/7.
            assertTrue(bookLines().containsAll(List.of("1/0/1 A0", "31/7/255 A2", "0/1/0 A3", "2/1/7 X")));
        } finally {
            AddressBookTest.fresh();
        }
    }

    @Test
    void esfLinesAreReadAndWrittenBack() throws IOException {
        // A * in the last place reads as address -1. The int prefix marks an internal one-level
        // address with no groups.
        String[][] lines = { // line, levels, main, mid, address, internal
                { "Heating.3/1500\tValve", "2", "3", "0", "1500", "false" },
                { "Lights.Upper.1/1/*\tUpper", "3", "1", "1", "-1", "false" },
                { "Fans.4/*\tFans", "2", "4", "0", "-1", "false" },
                { "int/65535\tLast", "1", "0", "0", "65535", "true" } };
        StringBuilder esf = new StringBuilder("header\n");
        for (String[] l : lines) {
            // Each good line gets two more tab-separated fields after its label, and toLine must
            // give back only the address-and-label part.
            esf.append(l[0]).append("\tEIS 1\tLow\n");
        }
        // These four malformed lines are dropped, so only the four good lines are read: one with
        // no tab, a two-level number behind two names, int with no number, and four name levels.
        esf.append("no tab 1/0/1\n").append("A.B.1/2\tbad separator\n").append("int\tno number\n")
                .append("A.B.C.1/2/3\ttoo many levels\n");
        List<?> read = AddressTree.readQueries(new ByteArrayInputStream(esf.toString().getBytes("UTF-8")), true);
        assertEquals(lines.length, read.size());
        for (int i = 0; i < lines.length; i++) {
            AddressQuery q = (AddressQuery) read.get(i);
            String[] l = lines[i];
            assertEquals(List.of(l[1], l[2], l[3], l[4], l[5]), List.of("" + q.levels, "" + q.mainAddress,
                    "" + q.midAddress, "" + q.address, "" + q.internal), l[0]);
            assertEquals(l[0], q.toLine());
        }
    }

    /**
     * Puts a header line before the given line, as in the ESF test, and returns the first query
     * read.
     */
    private static AddressQuery query(String line) throws IOException {
        return (AddressQuery) AddressTree.readQueries(new ByteArrayInputStream(("h\n" + line).getBytes()), false).get(0);
    }

    @Test
    void linksAreRefusedWhenDoubleOfAnotherSizeOrOnAGroup() {
        AddressBookTest.fresh();
        try {
            JTree objects = tree("projecttree");
            JTree addresses = tree("addresstree");
            SectionNode ui = (SectionNode) Gui.start().getProject().getRoot().getChildMap().get("sectionId.ui");
            // Beyond the gesture object, the block adds two addresses under 1/0 and an internal
            // group 3 shown as int/3.
            Gui.onEdt(() -> { // tick "gestures" and "up": a 1-bit object
                ui.getParam("gestures").applyValue(Boolean.TRUE, true, true);
                ui.getParam("gestures.u").applyValue(Boolean.TRUE, true, true);
                book().getOrCreateNode(null, null, "Clock", 0x0801);
                book().getOrCreateNode(null, null, "Other", 0x0802);
                book().getOrCreateGroup("Memory", 3);
            });
            CommObject date = object("Date output");
            CommObject up = object("Gesture up");
            AddressNode clock = node("1/0/1 Clock");
            // A first drop of the date object onto Clock is accepted.
            assertEquals(Boolean.TRUE, drag(objects, date, addresses, clock));
            // Dropping the same pair again is answered with an info message, not an error.
            drag(objects, date, addresses, clock);
            assertEquals(Gui.text("link.alreadyLinked"), Gui.answer("dialog.info"));
            // Clock now carries the date object, so the 1-bit up object is refused for its other
            // size.
            drag(objects, up, addresses, clock);
            assertEquals(Gui.text("link.sizeMismatch"), Gui.answer("dialog.error"));
            // An unlinked internal address takes the 1-bit object.
            assertEquals(Boolean.TRUE, drag(objects, up, addresses, node("int/3 Memory")));
            // Drags also run from the address side, and int/3, now carrying a 1-bit object,
            // refuses the date object.
            drag(addresses, node("int/3 Memory"), objects, date);
            assertEquals(Gui.text("link.sizeMismatch"), Gui.answer("dialog.error"));
            Gui.noDialog();
            // The refused drops left every link list as it was.
            assertEquals(List.of(date), clock.getLinks());
            assertEquals(List.of(clock), date.getAddresses());
            assertEquals(List.of(node("int/3 Memory")), up.getAddresses());
            // groups are no link ends; an address does not drop onto an address
            assertEquals(Boolean.FALSE, drag(objects, up, addresses, node("1 Main group")));
            assertEquals(Boolean.FALSE, drag(addresses, node("1/0 Middle group"), objects, up));
            // An address dropped onto another address is refused.
            assertEquals(Boolean.FALSE, drag(addresses, clock, addresses, node("1/0/2 Other")));
            // None of the refused drops added a link.
            assertEquals(1, up.getAddresses().size());
        } finally {
            AddressBookTest.fresh();
        }
    }

    @Test
    void etsProjectsOfEachAddressStyleAreRead() throws Exception {
        // 0x1DDC in two levels is 3/1500, since 3*2048+1500=7644. A three-level file with a single
        // range leaves the middle label null while the number still gives mid 1. The free style
        // reads 40000 as internal and one-level with no group labels.
        String[][] cases = { // style, ranges, expected "levels main mid address key internal labels"
                { "ThreeLevel", range("L", range("G", ga("a", 0x0907))), "3 1 1 7 1/1/7 false L G a" },
                { "ThreeLevel", range("L", ga("b", 0x0907)), "3 1 1 7 1/1/7 false L null b" },
                { "TwoLevel", range("H", ga("c", 0x1DDC)), "2 3 0 1500 3/1500 false H null c" },
                { "Free", range("All", ga("d", 40000)), "1 0 0 40000 40000 true null null d" } };
        for (String[] c : cases) {
            List<AddressQuery> read = KnxprojImporter.readAddresses(knxproj("p.knxproj", c[0], c[1]));
            assertEquals(1, read.size());
            AddressQuery q = read.get(0);
            assertEquals(c[2], q.levels + " " + q.mainAddress + " " + q.midAddress + " " + q.address + " " + q.keyName
                    + " " + q.internal + " " + q.mainLabel + " " + q.midLabel + " " + q.label, c[0]);
        }
        // A project made with no style and no ranges is reported as protected.
        assertThrows(model.ProtectedProjectException.class, () -> KnxprojImporter.readAddresses(knxproj("p", null, null)));
        // A file with the knxproj extension but content that is not a project archive fails with
        // an IOException.
        File notEts = write("plain.knxproj", "x");
        assertThrows(IOException.class, () -> KnxprojImporter.readAddresses(notEts));
    }

    @Test
    void easyToolEntriesAreMergedByAddressAndSortedByController() throws IOException {
        // The group object addresses are hex: 0A03 is 2563, 0A02 is 2562, 0A01 is 2561 and 0B00 is
        // 2816. The Gateway configurator has an address, shown as 0x1F before its type, while the
        // KNX one has none.
        ConfigParser parser = new ConfigParser(write("e.xml", "<project>"
                + "<configurator type=\"Gateway\" address=\"1F\"><index index=\"2\" label=\"x\">"
                + "<datapointtype name=\"DPT_Switch\"><groupobject address=\"0A03\"/></datapointtype></index>"
                + "</configurator><configurator type=\"KNX\"><index index=\"5\" label=\"y\">"
                + "<datapointtype name=\"DPT_Value\"><groupobject address=\"0A02\"/><groupobject address=\"0A01\"/>"
                + "</datapointtype><datapointtypes channel=\"C1\"><datapointtype name=\"DPT_Chan\">"
                + "<groupobject address=\"0A02\"/></datapointtype></datapointtypes>"
                + "<datapointtype name=\"DPT_Late\"><groupobject address=\"0A02\"/></datapointtype></index>"
                + "<index index=\"1\" label=\"z\"><datapointtype name=\"DPT_Z\"><groupobject address=\"0B00\"/>"
                + "</datapointtype></index></configurator></project>"));
        // parse returns true on success, and its entries are read back only after it.
        assertTrue(parser.parse());
        List<String> got = new ArrayList<>();
        for (Object o : parser.getEntries()) {
            AddressEntry e = (AddressEntry) o;
            got.add(e.central + " " + e.index + " " + e.datapointType + " " + e.numericAddress + " " + e.channel);
        }
        // a later entry of an address replaces one only when it has a channel and the first has none
        assertEquals(List.of("0x1F Gateway 2 DPT_Switch 2563 null", "KNX 1 DPT_Z 2816 null",
                "KNX 5 DPT_Value 2561 null", "KNX 5 DPT_Chan 2562 C1"), got);
        // Two configurators are counted, though the KNX one has two index entries.
        assertEquals(2, parser.getCentralCount());
    }
}
