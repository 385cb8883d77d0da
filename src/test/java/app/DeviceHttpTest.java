package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import app.errors.ErrorMessages;
import app.model.SectionNode;
import image.BackgroundImage;
import stub.DeviceStandIn;

/** Program menu against the stand-in device over HTTP (issue 8). */
class DeviceHttpTest {

    /**
     * Menu paths for Gui.menu: the menu key, then the item key.
     */
    private static final String[] PROGRAM = { "menu.program", "menu.program.program" };
    private static final String[] FIRMWARE = { "menu.program", "menu.program.firmware" };
    private static final String[] ADDRESS = { "menu.program", "menu.program.physical_address" };
    private static final String[] LOGIN = { "menu.program", "menu.program.install_login" };

    /**
     * Port 0 lets the server pick a free port, read back through getPort. Extra settings are
     * appended after the defaults, and the planner test relies on them replacing the defaults of
     * the same name, such as platform=hc3-10.
     */
    private static DeviceStandIn device(String... settings) throws Exception {
        List<String> args = new ArrayList<>(List.of("port=0", "user=admin", "password=secret123", "platform=hc3-7",
                "firmware=4.2.1", "mdns=false"));
        args.addAll(List.of(settings));
        return DeviceStandIn.start(args.toArray(new String[0]));
    }

    private static String url(DeviceStandIn device) {
        // The URL typed into dialogs is host and port only.
        return "127.0.0.1:" + device.getPort();
    }

    private static MainController freshProject() {
        MainController c = Gui.start();
        // refresh runs on the event thread, giving each test the new project that later steps
        // describe.
        Gui.onEdt(c::refresh);
        return c;
    }

    /** Types into the text fields of the dialog in their order (null leaves one as it is). */
    private static void type(JDialog d, String... values) {
        // Values map to fields by position, so more values than fields would fail on fields.get.
        List<JTextField> fields = Gui.findAll(d, JTextField.class);
        Gui.onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) fields.get(i).setText(values[i]);
            }
        });
    }

    /** Clicks a button without waiting, for buttons that open a modal message. */
    private static void click(JDialog d, String key) {
        // Matches the button by the translated text of the key. Gui.later queues the click so the
        // caller can go on to answer the modal message.
        for (AbstractButton b : Gui.findAll(d, AbstractButton.class)) {
            if (Gui.text(key).equals(b.getText())) {
                Gui.later(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + key);
    }

    /** Answers the connection dialog (URL, user, password, and the show-options box when there is one). */
    private static void connect(String url, String user, String password, boolean showOptions) {
        // Fields are URL, user and password. The first checkbox, ticked only when asked, makes the
        // keep-options dialog follow.
        JDialog d = Gui.dialog(Gui.text("httpdialog.title"));
        type(d, url, user, password);
        if (showOptions) Gui.onEdt(() -> Gui.find(d, JCheckBox.class).setSelected(true));
        Gui.press(d, Gui.text("dialog.accept"));
    }

    /**
     * Reads the address the device reported and leaves the dialog open for the caller.
     */
    private static String addressShown() {
        JDialog d = Gui.dialog(Gui.text("physicalAddress.title"));
        return Gui.find(d, JTextField.class).getText();
    }

    private static File firmwareFile(byte[] content) throws Exception {
        // The device reports the received file name, so the name is checked as given.
        File bin = new File(Gui.folder("issue8"), "panel-4.3.0.bin");
        Files.write(bin.toPath(), content);
        return bin;
    }

    @Test
    void programChecksTheSizeThenUploadsTheProjectWithTheDataToKeep() throws Exception {
        MainController c = freshProject();
        SectionNode ui = (SectionNode) c.getProject().getRoot().getChildMap().get("sectionId.ui");
        SectionNode backgrounds = (SectionNode) ui.getChildMap().get("sectionId.backgrounds");
        // 8200 << 10 is 8,396,800 bytes (8200 KiB) of seeded random data, which does not compress.
        // The menu refuses the project for its size before any connection dialog opens.
        byte[] huge = new byte[8200 << 10];
        new Random(8).nextBytes(huge);
        Gui.onEdt(() -> backgrounds.setParamValue("defaultPageBg",
                BackgroundImage.create("huge.jpg", new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), huge)));
        Gui.menu(PROGRAM);
        assertEquals(Gui.text("mainWindow.projectTooLarge"), Gui.answer("dialog.error"));
        Gui.noDialog();

        // The second part starts again from a refreshed project with only its name set.
        freshProject();
        Gui.onEdt(() -> c.getProject().getRoot().setParamValue("name", "Sent to the device"));
        DeviceStandIn device = device();
        try {
            Gui.menu(PROGRAM);
            connect(url(device), "admin", "secret123", true);
            JDialog keep = Gui.dialog(Gui.text("upload.project.show_options.title"));
            List<JCheckBox> boxes = Gui.findAll(keep, JCheckBox.class);
            // Ticking the third keep option makes the device report scenes as the data to keep.
            Gui.onEdt(() -> boxes.get(2).setSelected(true));
            Gui.press(keep, Gui.text("dialog.accept"));
            assertEquals(Gui.text("upload.success"), Gui.answer("dialog.info"));
            assertEquals("scenes", device.getKeep());
            String config = null;
            List<String> entries = new ArrayList<>();
            // The uploaded project is a zip archive. Its config.json is read as UTF-8, and the
            // address list must be among the entries.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(device.getProject()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    entries.add(e.getName());
                    if (e.getName().equals("config.json")) config = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            assertTrue(entries.contains("addresses.utf8"), entries.toString());
            assertTrue(config.contains("\"name\":\"Sent to the device\""), config);
            assertTrue(config.contains("\"platform\":\"hc3-7\""), config);
        } finally {
            device.stop();
        }
    }

    @Test
    void plannerStopsOnPlatformFirmwareAndKeepOptionsAndReportsTheStatus() throws Exception {
        MainController c = freshProject(); // a new project: hc3-7, minimum firmware 4.0.0
        // device settings, keep options asked -> allowed, platform, version, options unsupported
        Object[][] cases = {
            { "platform=hc3-7", "firmware=4.2.1", "keepOptions=true", true, true, false, false, false },
            { "platform=hc3-10", "firmware=4.2.1", "keepOptions=true", false, false, true, false, false },
            { "platform=hc3-7", "firmware=3.9.9", "keepOptions=true", false, false, false, true, false },
            { "platform=hc3-7", "firmware=4", "keepOptions=true", false, true, false, false, false },
            { "platform=hc3-7", "firmware=4.2.1", "keepOptions=false", true, false, false, false, true },
            { "platform=hc3-7", "firmware=4.2.1", "keepOptions=false", false, true, false, false, false },
        };
        // firmware=3.9.9 is below the project's 4.0.0 and gives a version mismatch, while a bare 4
        // passes. keepOptions=false blocks the plan only when keep options are asked.
        for (Object[] k : cases) {
            DeviceStandIn device = device((String) k[0], (String) k[1], (String) k[2]);
            try {
                UploadPlan plan = new UploadPlanner(c, url(device), "admin", "secret123").plan((Boolean) k[3]);
                String what = k[0] + " " + k[1] + " " + k[2] + " options " + k[3];
                assertEquals(List.of(k[4], k[5], k[6], k[7]),
                        List.of(plan.allowed, plan.platformMismatch, plan.versionMismatch, plan.optionsUnsupported), what);
                // substring(9) drops the nine characters of "firmware=", so the plan's version is
                // the device's raw string, such as 4 rather than 4.0.0.
                assertEquals(((String) k[1]).substring(9), plan.version, what);
            } finally {
                device.stop();
            }
        }
    }

    @Test
    void firmwareUploadSendsTheChosenBinFile() throws Exception {
        freshProject();
        byte[] content = new byte[300000];
        new Random(2).nextBytes(content);
        File bin = firmwareFile(content);
        DeviceStandIn device = device();
        try {
            Gui.menu(FIRMWARE);
            // The file is chosen before the connection dialog appears.
            Gui.chooseFile(bin);
            connect(url(device), "admin", "secret123", false);
            assertEquals(Gui.text("upload.success"), Gui.answer("dialog.info"));
            assertEquals("panel-4.3.0.bin", device.getFirmwareName());
            // 300000 random bytes must arrive unchanged under the file's own name.
            assertArrayEquals(content, device.getFirmware());
        } finally {
            device.stop();
        }
    }

    @Test
    void physicalAddressIsReadWrittenAndAnAddressTheDeviceRefusesShowsItsError() throws Exception {
        freshProject();
        // The device starts with 1.1.20 so the first read can be checked.
        DeviceStandIn device = device("physaddr=1.1.20");
        try {
            Gui.menu(ADDRESS);
            connect(url(device), "admin", "secret123", false);
            assertEquals("1.1.20", addressShown());
            JDialog d = Gui.dialog(Gui.text("physicalAddress.title"));
            type(d, "1.2.250");
            Gui.press(d, Gui.text("dialog.accept"));
            assertEquals(Gui.text("physicalAddress.success"), Gui.answer("dialog.info"));

            Gui.menu(ADDRESS);
            connect(url(device), "admin", "secret123", false);
            assertEquals("1.2.250", addressShown());
            d = Gui.dialog(Gui.text("physicalAddress.title"));
            // The device refuses 16.1.1 with status 400, and the text for that status is shown.
            type(d, "16.1.1");
            Gui.press(d, Gui.text("dialog.accept"));
            assertEquals(Gui.text("physicalAddress.error.400"), Gui.answer("dialog.error"));
            // The refused write left the earlier address on the device.
            assertEquals("1.2.250", device.getPhysicalAddress());
        } finally {
            device.stop();
        }
    }

    @Test
    void installLoginRefusesBadInputThenTheNewLoginReplacesTheOld() throws Exception {
        freshProject();
        DeviceStandIn device = device();
        try {
            Gui.menu(LOGIN);
            // The login dialog has six fields: URL, user, password, new login, new password and
            // its confirmation. It stays open after each refusal, so the loop types into it again.
            JDialog d = Gui.dialog(Gui.text("httpdialog.title"));
            // Rows in order: login too short, a space in the login, password too short,
            // confirmation not matching.
            String[][] refused = {
                { "abc", "newpass12", "newpass12", "installLogin.error.newLogin.length" },
                { "inst aller", "newpass12", "newpass12", "installLogin.error.newLogin.chars" },
                { "installer", "short", "short", "installLogin.error.newPassword.length" },
                { "installer", "newpass12", "newpass13", "installLogin.error.confirmLogin.match" },
            };
            for (String[] r : refused) {
                type(d, url(device), "admin", "secret123", r[0], r[1], r[2]);
                // The click is not awaited, since each refusal opens a modal error message.
                click(d, "dialog.accept");
                assertEquals(Gui.text(r[3]), Gui.answer("dialog.error"), r[0] + " " + r[1] + " " + r[2]);
            }
            // null keeps the URL and credentials typed for the last refused row.
            type(d, null, null, null, "installer", "newpass12", "newpass12");
            click(d, "dialog.accept");
            assertEquals(Gui.text("installLogin.success"), Gui.answer("dialog.info"));

            Gui.menu(ADDRESS);
            connect(url(device), "admin", "secret123", false);
            // The old admin login now gets the 401 text.
            assertEquals(Gui.text("error.http.401"), Gui.answer("dialog.error"));
            Gui.menu(ADDRESS);
            connect(url(device), "installer", "newpass12", false);
            // Without a physaddr setting the device reports 15.15.255.
            assertEquals("15.15.255", addressShown());
            Gui.press(Gui.dialog(Gui.text("physicalAddress.title")), Gui.text("dialog.cancel"));
            Gui.noDialog();
        } finally {
            device.stop();
        }
    }

    @Test
    void wrongPasswordAndNoDeviceShowTheTextOfEachOperation() throws Exception {
        freshProject();
        File bin = firmwareFile(new byte[] { 1, 2, 3 });
        int closed;
        // Opening and closing a server socket on port 0 yields a port with nothing listening, used
        // as the no-device target.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        DeviceStandIn device = device();
        try {
            // Status 401 stands for the wrong password and -1 for no connection. Each operation
            // must show ErrorMessages.describe for its own operation name and that status.
            for (Object[] target : new Object[][] { { url(device), 401 }, { "127.0.0.1:" + closed, -1 } }) {
                String url = (String) target[0];
                int status = (Integer) target[1];
                Gui.menu(PROGRAM);
                connect(url, "admin", "wrong", false);
                assertEquals(ErrorMessages.describe("getFwInfo", status), Gui.answer("dialog.error"));
                Gui.menu(FIRMWARE);
                Gui.chooseFile(bin);
                connect(url, "admin", "wrong", false);
                assertEquals(ErrorMessages.describe("upload", status), Gui.answer("dialog.error"));
                Gui.menu(ADDRESS);
                connect(url, "admin", "wrong", false);
                assertEquals(ErrorMessages.describe("physicalAddress", status), Gui.answer("dialog.error"));
                Gui.menu(LOGIN);
                JDialog d = Gui.dialog(Gui.text("httpdialog.title"));
                // All six login fields are typed here because this dialog is new in each round.
                type(d, url, "admin", "wrong", "installer", "newpass12", "newpass12");
                Gui.press(d, Gui.text("dialog.accept"));
                assertEquals(ErrorMessages.describe("installLogin", status), Gui.answer("dialog.error"));
            }
            // No firmware got through with the wrong password or to the closed port.
            assertNull(device.getFirmware());
        } finally {
            device.stop();
        }
        Gui.noDialog();
    }

    @Test
    void errorTextsGoFromOperationToGeneralStatusToTheBareCode() {
        Gui.start();
        String[][] cases = {
            { "upload", "409", "The project is for another kind of device." },
            { "physicalAddress", "409", "The request does not match the state of the device." },
            { "physicalAddress", "503", "The device answered with error 503." },
            { "upload", "-1", "Could not connect to the device. Check the URL and the network." },
        };
        for (String[] k : cases) {
            assertEquals(k[2], ErrorMessages.describe(k[0], Integer.parseInt(k[1])), k[0] + " " + k[1]);
        }
    }
}
