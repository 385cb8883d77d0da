package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.dialog.DeviceSearchDialog;
import stub.DeviceStandIn;

/** Program > Search devices over mDNS on 127.0.0.1 (issue 9); the legacy strategy bound to the loopback address. */
class DeviceSearchTest {

    @BeforeEach
    void bindToLoopback() {
        // Gui.start comes first so the settings below are applied to a running program before any
        // search is opened.
        Gui.start();
        AppConfig.setProperty("mdns.legacy", "true");
        AppConfig.setProperty("mdns.ipaddress", "127.0.0.1");
    }

    @AfterEach
    void defaultStrategy() {
        // Setting both keys to null after each test returns the search to its default strategy, so
        // tests that run later are not bound to loopback.
        AppConfig.setProperty("mdns.legacy", null);
        AppConfig.setProperty("mdns.ipaddress", null);
    }

    private static DeviceStandIn device(String... settings) throws Exception {
        // The base arguments come first and the caller's settings are appended after them. A
        // device's model, serial, firmware and other announced fields therefore come only from the
        // settings the test passes.
        List<String> args = new ArrayList<>(List.of("port=0", "user=admin", "password=secret123", "platform=hc3-7"));
        args.addAll(List.of(settings));
        return DeviceStandIn.start(args.toArray(new String[0]));
    }

    /** The rows of the table, cells joined with " | ", once it has at least the given count (or after 20 s). */
    private static List<String> rows(JTable table, int atLeast) {
        // The deadline gives the search 20 seconds to fill the table. With atLeast 0 the loop
        // condition is false after the first pass, so the table is read exactly once.
        long end = System.currentTimeMillis() + 20000;
        List<String> rows = new ArrayList<>();
        do {
            // The list is cleared on each pass, so a snapshot never mixes rows from two polls.
            rows.clear();
            Gui.onEdt(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    List<String> cells = new ArrayList<>();
                    for (int c = 0; c < table.getColumnCount(); c++) cells.add(String.valueOf(table.getValueAt(r, c)));
                    rows.add(String.join(" | ", cells));
                }
            });
            // The 200 ms pause runs even after the last read, so each call takes at least that
            // long.
            Gui.pause(200);
        } while (rows.size() < atLeast && System.currentTimeMillis() < end);
        return rows;
    }

    @Test
    void searchListsTheAnnouncedDevicesCopiesACellAndStopsWhenClosed() throws Exception {
        List<DeviceStandIn> devices = new ArrayList<>();
        try {
            devices.add(device("firmware=4.2.1", "model=HC3", "serial=T9-1", "ethaddr=02:00:00:00:09:01", "runmode=normal"));
            devices.add(device("firmware=4.3.0", "model=HC3", "serial=T9-2", "ethaddr=02:00:00:00:09:02", "runmode=setup"));
            // This third device announces vendor acme and no ethaddr or runmode. The expected
            // table below has only two rows, so it must not be listed.
            devices.add(device("firmware=1.0", "model=HC3", "serial=T9-3", "vendor=acme"));
            Gui.menu("menu.program", "menu.program.search_devices");
            JDialog dialog = Gui.dialog(Gui.text("deviceSearch.title"));
            JTable table = Gui.find(dialog, JTable.class);
            // Waiting for two rows and then pausing one more second gives any extra row time to
            // appear, so the exact comparison below also catches a third row.
            rows(table, 2);
            Gui.pause(1000);
            assertEquals(List.of(
                    "HC3 | T9-1 | 02:00:00:00:09:01 | 4.2.1 | 127.0.0.1 | " + devices.get(0).getPort() + " | normal",
                    "HC3 | T9-2 | 02:00:00:00:09:02 | 4.3.0 | 127.0.0.1 | " + devices.get(1).getPort() + " | setup"),
                    rows(table, 2));

            // Row 1, column 2 is the MAC address cell of the second device. The 3-pixel offset
            // puts the right-button press inside the cell rather than on its border.
            Rectangle cell = table.getCellRect(1, 2, true);
            Gui.onEdt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 3, cell.y + 3, 1, true, MouseEvent.BUTTON3)));
            List<JPopupMenu> popup = new ArrayList<>();
            Gui.onEdt(() -> {
                // The popup opened by the press is found through the menu selection path rather
                // than through the table's components.
                for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
                    if (e instanceof JPopupMenu) popup.add((JPopupMenu) e);
                }
            });
            JMenuItem copy = Gui.find(popup.get(0), JMenuItem.class);
            assertEquals(Gui.text("action.copy"), copy.getText());
            Gui.onEdt(copy::doClick);
            // The copied text is exactly the one cell that was clicked, "02:00:00:00:09:02", and
            // not the whole row.
            assertEquals("02:00:00:00:09:02",
                    Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

            // closed with Escape: a device announced afterwards does not reach the table
            Gui.onEdt(() -> dialog.getRootPane().dispatchEvent(new KeyEvent(dialog.getRootPane(), KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
            // Gui.noDialog confirms that Escape closed the dialog before the fourth device is
            // started.
            Gui.noDialog();
            devices.add(device("firmware=4.2.1", "model=HC3", "serial=T9-4"));
            // The six-second wait gives the late announcement time to reach the table if the
            // search were still running. Reading with atLeast 0 then takes a single snapshot,
            // which must still hold two rows.
            Gui.pause(6000);
            assertEquals(2, rows(table, 0).size());
            assertFalse(dialog.isShowing());
        } finally {
            devices.parallelStream().forEach(DeviceStandIn::stop); // each takes seconds
        }
    }

    @Test
    void onlyIdderoServicesOneRowPerModelAndSerialWithTheHttpPortsSorted() throws Exception {
        // A separate JmDNS instance on loopback announces hand-built services, so the test
        // controls the service type, port and TXT record of each one.
        JmDNS jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "issue9-rules");
        // A one-element array lets the lambda on the event thread hand the created dialog back to
        // this method.
        DeviceSearchDialog[] search = new DeviceSearchDialog[1];
        try {
            // Expected outcome: R-1 on HC3 gets one row with its two _http ports sorted
            // numerically, 900 before 8081, and its _https port is not listed. R-2 has only an
            // _https service, so its port column shows "-". XY R-1 gets its own row because the
            // model differs. The acme and vendorless services produce no row. " IDDERO " is still
            // accepted, so the vendor comparison ignores case and surrounding spaces.
            Object[][] services = { // type, name, port, vendor, model, serial
                { "_http", "R one a", 8081, " IDDERO ", "HC3", "R-1" },
                { "_http", "R one b", 900, "iddero", "HC3", "R-1" },
                { "_https", "R one s", 8443, "iddero", "HC3", "R-1" },
                { "_https", "R two", 8443, "iddero", "HC3", "R-2" },
                { "_http", "X one", 8000, "iddero", "XY", "R-1" },
                { "_http", "R three", 8082, "acme", "HC3", "R-3" },
                { "_http", "R four", 8083, null, "HC3", "R-4" },
            };
            for (Object[] s : services) {
                Map<String, String> txt = new HashMap<>(Map.of("model", (String) s[4], "serial", (String) s[5],
                        "ethaddr", "02:00:00:00:0a:01", "firmware", "4.5.0", "runmode", "normal"));
                // The vendor key is left out of the TXT record entirely when the table value is
                // null, instead of being set to an empty string.
                if (s[3] != null) txt.put("vendor", (String) s[3]);
                jmdns.registerService(ServiceInfo.create(s[0] + "._tcp.local.", (String) s[1], (Integer) s[2], 0, 0, txt));
            }
            Gui.onEdt(() -> search[0] = new DeviceSearchDialog(Gui.window()));
            Gui.later(search[0]::startSearch);
            JTable table = Gui.find(Gui.dialog(Gui.text("deviceSearch.title")), JTable.class);
            String rest = " | 02:00:00:00:0a:01 | 4.5.0 | 127.0.0.1 | ";
            List<String> expected = List.of("HC3 | R-1" + rest + "900, 8081 | normal", "HC3 | R-2" + rest + "- | normal",
                    "XY | R-1" + rest + "8000 | normal");
            // The search may list services one by one, so the table is polled for up to 20 seconds
            // until it matches. Only rows containing " | R-" are kept, which drops rows announced
            // by anything else on loopback.
            long end = System.currentTimeMillis() + 20000;
            List<String> found;
            do {
                found = new ArrayList<>(rows(table, 3));
                found.removeIf(r -> !r.contains(" | R-"));
            } while (!found.equals(expected) && System.currentTimeMillis() < end);
            // A 1.5-second pause followed by a fresh read shows that the matching table stays as
            // expected and gains no late row.
            Gui.pause(1500);
            found = new ArrayList<>(rows(table, 3));
            found.removeIf(r -> !r.contains(" | R-"));
            assertEquals(expected, found);
        } finally {
            if (search[0] != null) {
                // The dialog is closed with a WINDOW_CLOSING event so the search stops before the
                // services it is listening to are withdrawn.
                Gui.onEdt(() -> search[0].dispatchEvent(new WindowEvent(search[0], WindowEvent.WINDOW_CLOSING)));
            }
            jmdns.unregisterAllServices();
            jmdns.close();
        }
        // Gui.noDialog runs after the finally block, so it checks that the closing event really
        // removed the dialog.
        Gui.noDialog();
    }
}
