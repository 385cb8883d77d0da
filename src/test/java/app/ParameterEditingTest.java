/*
 * Drives the parameter panel of the running window. Each test adds sections to the project on the
 * Swing thread, selects a node in the tree, and then types into, chooses from or presses the
 * editor found by its label key. It then reads back what the node stored. Private helpers answer
 * the image chooser, write PNG files of known size, send mouse events straight to the polygon
 * editor, and paint a component off screen to read one pixel. Dialogs opened by a click are
 * started with Gui.later and answered from the test thread through Gui's waiting helpers.
 */
package app;

import static app.TreeUi.add;
import static app.TreeUi.child;
import static app.TreeUi.choose;
import static app.TreeUi.click;
import static app.TreeUi.confirm;
import static app.TreeUi.edt;
import static app.TreeUi.field;
import static app.TreeUi.fresh;
import static app.TreeUi.node;
import static app.TreeUi.popup;
import static app.TreeUi.press;
import static app.TreeUi.select;
import static app.TreeUi.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import app.i18n.Messages;
import app.model.SectionNode;
import app.model.SectionTree;
import app.polygon.EditablePolygon;
import app.polygon.PolygonEditor;
import app.swing.ZoomablePanel;
import expr.ExpressionParser;
import image.BackgroundImage;

/** Issue 5, jobs 3, 5 and 6: the parameter panel, its editors, maps, areas and background images. */
class ParameterEditingTest {

    /**
     * The table's rows give the node to select, the label key of one of its editors, and the
     * simple class name the panel must show for that key. The second half edits a page, leaves it,
     * and comes back to check that the edits were kept.
     */
    @Test
    void selectedNodeShowsAnEditorPerTypeAndKeepsWhatWasEdited() {
        MainController c = fresh();
        SectionTree project = c.getProject();
        // addSection on a container such as the zone or the map returns the page and area used in
        // the table below.
        SectionNode zone = edt(() -> project.addSection(node("sectionId.pages")));
        SectionNode page = edt(() -> project.addSection(zone));
        SectionNode map = edt(() -> project.addSection(node("sectionId.maps")));
        SectionNode area = edt(() -> project.addSection(map));
        SectionNode scene = edt(() -> project.addSection(node("sectionId.scenes", "sectionId.sceneDefs")));
        SectionNode mail = edt(() -> project.addSection(node("sectionId.email", "sectionId.emailNotifications")));
        SectionNode station = edt(() -> project.addSection(node("sectionId.doorPhone")));
        SectionNode comparator = edt(() -> project.addSection(node("sectionId.logic", "sectionId.comparators")));
        Object[][] editors = {
            { page, "generic.name", "TextMaskField" }, { page, "page.icon", "JButton" },
            { page, "page.layoutPreview", "JPanel" }, { page, "page.layout", "JComboBox" },
            { page, "page.component0", "JCheckBox" }, { node("sectionId.general"), "general.startupDelay", "LongField" },
            { comparator, "logic.threshold", "DoubleField" }, { comparator, "logic.valueB", "TelegramField" },
            { node("sectionId.ui", "sectionId.accessControl"), "accessControl.level1Password", "PaddedMaskField" },
            { node("sectionId.gsm"), "gsm.countryCode", "SignedNumberField" },
            { node("sectionId.email"), "email.from", "EmailField" }, { node("sectionId.email"), "email.smtp.test", "JPanel" },
            { mail, "notification.text", "JScrollPane" }, { station, "doorStation.action1Dtmf", "DigitMaskField" },
            { node("sectionId.general", "entityType.obj"), "generic.size", "JTextField" },
            { map, "map.image", "JPanel" }, { area, "area.polygon", "AreaEditorPanel" },
            { scene, "scene.definition", "JPanel" },
        };
        for (Object[] row : editors) {
            select((SectionNode) row[0]);
            // The label key is the failure message, so a failing row names its field.
            assertEquals(row[2], field((String) row[1]).getClass().getSimpleName(), (String) row[1]);
        }

        select(page);
        type("generic.name", "Kitchen");
        choose("page.layout", "center");
        press("page.component0");
        // The icon button opens a modal chooser, so it is clicked with later. onEdt would wait on
        // the Swing thread until the dialog closed.
        Gui.later(((JButton) field("page.icon"))::doClick);
        JDialog chooser = Gui.dialog(Gui.text("chooser.dialog.title"));
        // Clicks the chooser's third button in component-tree order. The assertions below expect
        // this to store the icon named switchOff.
        Gui.onEdt(Gui.findAll(chooser, JButton.class).get(2)::doClick);
        Gui.noDialog();
        // Selecting another node and then the page again makes the checks below read the editors
        // as the panel shows them on return, not as they were left.
        select(zone);
        select(page);
        assertEquals("Kitchen", edt(((JTextField) field("generic.name"))::getText));
        assertEquals("center", edt(((JComboBox<?>) field("page.layout"))::getSelectedItem));
        assertTrue(edt(((AbstractButton) field("page.component0"))::isSelected));
        assertEquals("switchOff", page.getParamValue("icon"));
        assertNotNull(edt(((JButton) field("page.icon"))::getIcon));
        // The tree label combines the page's index with the name typed above.
        assertEquals("[1] Kitchen", page.toString());

        // a value the field refuses is not stored
        select(node("sectionId.general"));
        // 700 is refused by the field, so the stored startup delay keeps its value of 5, a Long.
        type("general.startupDelay", "700");
        select(zone);
        select(node("sectionId.general"));
        assertEquals(5L, node("sectionId.general").getParamValue("startupDelay"));
    }

    /**
     * Rows run in order on the same nodes. A refused entry leaves the value of the row before, so
     * reordering the rows changes what each one expects.
     */
    @Test
    void fieldsStoreWhatTheirFormatAllowsAndRefuseTheRest() {
        MainController c = fresh();
        SectionTree project = c.getProject();
        SectionNode station = edt(() -> project.addSection(node("sectionId.doorPhone")));
        SectionNode comparator = edt(() -> project.addSection(node("sectionId.logic", "sectionId.comparators")));
        SectionNode zone = edt(() -> project.addSection(node("sectionId.pages")));
        SectionNode page = edt(() -> project.addSection(zone));
        select(page);
        press("page.component0");
        // Pressing the checkbox gave the page its first child, the component node. Its subtype is
        // set to numeric before the rows use its lower-limit field.
        SectionNode indicator = (SectionNode) page.getChildAt(0);
        select(indicator);
        choose("component.subtype", "numeric");
        // Worked cases. "601" typed after "12" leaves 12L. "+34" is stored as "34", and then "49"
        // is refused and leaves "34". "+0" in the trunk prefix stores "", and "0" stores "0". An
        // empty lower limit stores null. valueB 256 is refused after 255.
        Object[][] rows = {
            // node, field, typed, parameter, value stored afterwards
            { node("sectionId.general"), "general.startupDelay", "12", "startupDelay", 12L },
            { node("sectionId.general"), "general.startupDelay", "601", "startupDelay", 12L },
            { node("sectionId.general"), "general.startupDelay", "x", "startupDelay", 12L },
            { comparator, "logic.threshold", "2.5", "threshold", 2.5 },
            { comparator, "logic.threshold", "-1", "threshold", 2.5 },
            { indicator, "attrib.parameter.id.limite.inferior", "-4.5", "attrib.parameter.id.limite.inferior", -4.5 },
            { indicator, "attrib.parameter.id.limite.inferior", "", "attrib.parameter.id.limite.inferior", null },
            { node("sectionId.email"), "email.from", "panel@example.com", "emailFrom", "panel@example.com" },
            { node("sectionId.email"), "email.from", "panel.example.com", "emailFrom", "panel@example.com" },
            { node("sectionId.ui", "sectionId.accessControl"), "accessControl.level1Password", "4321", "level1Password", "4321" },
            { node("sectionId.ui", "sectionId.accessControl"), "accessControl.level1Password", "12a4", "level1Password", "4321" },
            { node("sectionId.gsm"), "gsm.countryCode", "+34", "countryCode", "34" },
            { node("sectionId.gsm"), "gsm.countryCode", "49", "countryCode", "34" },
            { node("sectionId.gsm"), "gsm.trunkPrefix", "+0", "trunkPrefix", "" },
            { node("sectionId.gsm"), "gsm.trunkPrefix", "0", "trunkPrefix", "0" },
            { station, "doorStation.action1Dtmf", "12#*", "action1Dtmf", "12#*" },
            { station, "doorStation.action1Dtmf", "12a", "action1Dtmf", "12#*" },
            { comparator, "logic.valueB", "255", "valueB", 255 },
            { comparator, "logic.valueB", "256", "valueB", 255 },
        };
        for (Object[] row : rows) {
            SectionNode n = (SectionNode) row[0];
            select(n);
            type((String) row[1], (String) row[2]);
            // The message shows the field and the text typed, so a failure points to its row.
            assertEquals(row[4], n.getParamValue((String) row[3]), row[1] + " <- '" + row[2] + "'");
        }
    }

    @Test
    void mapImageIsClippedAndShownAndItsAreasAreDrawnInTheAreaEditor() throws IOException {
        MainController c = fresh();
        SectionTree project = c.getProject();
        SectionNode maps = node("sectionId.maps");
        Gui.onEdt(() -> project.addSection(node("sectionId.pages")));
        // Both maps are added through the maps node's popup menu, as a user would add them.
        click(popup(maps), add("sectionId.map"));
        click(popup(maps), add("sectionId.map"));
        // idle lets the queued popup clicks finish before the first map is read from the tree.
        Gui.idle();
        SectionNode map = child(maps, "sectionId.map", 0);
        select(map);
        // A 1200 by 700 picture is reported as clipped to 800 by 480, and the stored image has
        // exactly that size.
        chooseImage("map.image", image("big.png", 1200, 700, 0));
        assertEquals(Messages.format("image.info.clipped", "800", "480"), Gui.answer("dialog.info"));
        Gui.noDialog();
        BackgroundImage bg = (BackgroundImage) map.getParamValue("image");
        assertEquals(new Dimension(800, 480), new Dimension(bg.getImage().getWidth(), bg.getImage().getHeight()));
        // The preview panel shows the very image object the node stores, not a copy.
        assertSame(bg.getImage(), edt(Gui.find(field("map.image"), ZoomablePanel.class)::getImage));

        click(popup(map), add("sectionId.area"));
        click(popup(map), add("sectionId.area"));
        Gui.idle();
        SectionNode area = child(map, "sectionId.area", 0);
        select(area);
        // Item 0 of the target combo is skipped. The rest are the zone and a map, labelled with
        // their index and name.
        assertEquals(List.of("[1] Zone", "[2] Map"), edt(() -> {
            JComboBox<?> box = (JComboBox<?>) field("area.target");
            List<String> out = new ArrayList<>();
            for (int i = 1; i < box.getItemCount(); i++) {
                out.add(box.getItemAt(i).toString());
            }
            return out;
        }));
        JComponent editor = field("area.polygon");
        PolygonEditor view = Gui.find(editor, PolygonEditor.class);
        assertSame(bg.getImage(), edt(view::getImage));
        // The editor shows the 800 by 480 image at 400 by 240, the zoom of 0.5 checked below. A
        // view click at (50,50) therefore becomes the point (100,100).
        assertEquals(new Dimension(400, 240), edt(view::getSize));

        // add four points, move one, delete one
        Gui.press(editor, Gui.text("area.editor.points.add"));
        int[][] clicks = { { 50, 50 }, { 150, 50 }, { 150, 150 }, { 50, 150 } };
        // Each point needs a move, press and release, as a real click would.
        for (int[] p : clicks) {
            mouse(view, MouseEvent.MOUSE_MOVED, p[0], p[1]);
            mouse(view, MouseEvent.MOUSE_PRESSED, p[0], p[1]);
            mouse(view, MouseEvent.MOUSE_RELEASED, p[0], p[1]);
        }
        EditablePolygon polygon = (EditablePolygon) area.getParamValue("polygon");
        assertEquals(List.of(new Point(100, 100), new Point(300, 100), new Point(300, 300), new Point(100, 300)),
                polygon.getPoints());
        // In move mode, pressing on view (50,50) grabs the first point, and dragging to (60,70)
        // stores (120,140).
        Gui.press(editor, Gui.text("area.editor.points.move"));
        mouse(view, MouseEvent.MOUSE_PRESSED, 50, 50);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 70);
        mouse(view, MouseEvent.MOUSE_RELEASED, 60, 70);
        // In delete mode, pressing on view (150,150), which is model (300,300), removes the third
        // point and leaves three.
        Gui.press(editor, Gui.text("area.editor.points.delete"));
        mouse(view, MouseEvent.MOUSE_MOVED, 150, 150);
        mouse(view, MouseEvent.MOUSE_PRESSED, 150, 150);
        assertEquals(List.of(new Point(120, 140), new Point(300, 100), new Point(100, 300)), polygon.getPoints());
        // The first text field of the editor shows the point count.
        assertEquals("3", edt(Gui.findAll(editor, JTextField.class).get(0)::getText));

        // zoom in and out, not below the zoom that shows the whole display
        Gui.press(editor, Gui.text("area.editor.zoom.in"));
        // Zooming in from 0.5 gives 1. Zooming out returns to 0.5, the lowest zoom, where the
        // button at index 1 is disabled.
        assertEquals(1f, edt(view::getZoom));
        Gui.press(editor, Gui.text("area.editor.zoom.out"));
        assertEquals(0.5f, edt(view::getZoom));
        assertFalse(edt(Gui.findAll(editor, JButton.class).get(1)::isEnabled));

        // the other area of the map shows this one only with "show all"
        select(child(map, "sectionId.area", 1));
        // View (85,95) at zoom 0.5 is model (170,190), which lies inside the first area's
        // triangle. Show all makes that pixel change.
        int plain = pixel(view, 85, 95);
        Gui.press(editor, Gui.text("area.editor.show_all"));
        assertNotEquals(plain, pixel(view, 85, 95));

        // without the first area, the editor keeps the second one selected
        SectionNode second = child(map, "sectionId.area", 1);
        // Removing the first area on the Swing thread must leave the editor's selected index
        // pointing at the second area's polygon.
        Gui.onEdt(() -> project.removeSection(area));
        assertSame(second.getParamValue("polygon"), edt(() -> view.getPolygon(view.getSelectedPolygonIndex())));
    }

    @Test
    void conditionWithoutItsLastOperandIsASyntaxError() {
        // The trailing "and" leaves the condition without its right operand, so parse must throw.
        assertThrows(IllegalArgumentException.class, () -> new ExpressionParser().parse("%model == sequences and"));
    }

    @Test
    void backgroundImagesAreShownAndATooLargeProjectIsReported() throws IOException {
        MainController c = fresh();
        SectionTree project = c.getProject();
        SectionNode backgrounds = node("sectionId.ui", "sectionId.backgrounds");
        SectionNode zone = edt(() -> project.addSection(node("sectionId.pages")));
        select(zone);
        // A 300 by 200 zone background is accepted silently, since noDialog finds no message.
        chooseImage("zone.zoneBg", image("zone.png", 300, 200, 0));
        Gui.noDialog();
        assertSame(((BackgroundImage) zone.getParamValue("zoneBg")).getImage(),
                edt(Gui.find(field("zone.zoneBg"), ZoomablePanel.class)::getImage));

        select(backgrounds);
        chooseImage("backgrounds.homePageBg", image("home.png", 800, 480, 0));
        Gui.noDialog();
        assertSame(((BackgroundImage) backgrounds.getParamValue("homePageBg")).getImage(),
                edt(Gui.find(field("backgrounds.homePageBg"), ZoomablePanel.class)::getImage));
        // The memory limit is in KB (the resource monitor sets it beside the project size in KB).
        // Shifting left by 10 turns it into bytes, so the padding alone fills the limit.
        int limit = project.getPlatform().getMemoryLimit() << 10;
        chooseImage("backgrounds.defaultPageBg", image("huge.png", 800, 480, limit));
        assertEquals(Gui.text("mainWindow.projectTooLarge"), Gui.answer("dialog.error"));
        Gui.noDialog();
        // Even though the error is shown, the chosen image is still stored in the node.
        assertNotNull(backgrounds.getParamValue("defaultPageBg"));
        Gui.press(field("backgrounds.defaultPageBg"), Gui.text("image.panel.clear"));
        assertNull(backgrounds.getParamValue("defaultPageBg"));

        // a new display size clears the images; the previews take the new size
        select(project.getRoot());
        // Changing the platform asks for confirmation. confirm(true) accepts and returns the
        // message, which must mention the home page background.
        choose("project.platform", "hc3-10");
        assertTrue(confirm(true).contains(Gui.text("general.platform.confirmation.homePageBg")));
        assertNull(backgrounds.getParamValue("homePageBg"));
        assertNull(zone.getParamValue("zoneBg"));
        select(backgrounds);
        ZoomablePanel preview = Gui.find(field("backgrounds.homePageBg"), ZoomablePanel.class);
        // The reset preview takes the new platform's default zoom and its full display size as
        // preferred size.
        assertEquals(project.getPlatform().getDefaultZoom(), edt(preview::getZoom));
        assertEquals(new Dimension(project.getPlatform().getWidth(), project.getPlatform().getHeight()),
                edt(preview::getPreferredSize));
    }

    /**
     * The select button opens a modal chooser, so it is pressed through later. chooseFile then
     * waits for the chooser and approves the file, and idle lets the resulting work run.
     */
    private static void chooseImage(String labelKey, File file) {
        JComponent editor = field(labelKey);
        Gui.later(() -> Gui.press(editor, Gui.text("image.panel.select")));
        Gui.chooseFile(file);
        Gui.idle();
    }

    /** A red PNG picture with a grey square, followed by the given number of random bytes. */
    private static File image(String name, int width, int height, int padding) throws IOException {
        // The grey square's corner is at the picture's centre, and the square is 50 pixels wide.
        // The noise goes after the PNG data, making the file larger than the image alone.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(200, 60, 40));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.fillRect(width / 2, height / 2, 50, 50);
        g.dispose();
        // Gui.folder deletes and recreates issue5 on every call, so each new picture removes the
        // ones written before it.
        File f = new File(Gui.folder("issue5"), name);
        ImageIO.write(img, "png", f);
        if (padding > 0) {
            byte[] noise = new byte[padding];
            // The fixed seed makes the padding the same bytes on every run.
            new Random(5).nextBytes(noise);
            try (FileOutputStream out = new FileOutputStream(f, true)) {
                out.write(noise);
            }
        }
        return f;
    }

    private static void mouse(JComponent target, int id, int x, int y) {
        // Move events carry no button. The other events carry button 1 and its down mask, as a
        // drag or click needs.
        int mask = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        // dispatchEvent delivers straight to the component on the Swing thread, so the handler has
        // run when onEdt returns.
        Gui.onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), mask, x, y, 1,
                false, id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
    }

    private static int pixel(JComponent view, int x, int y) {
        // Paints the view into an image of its current size and returns that pixel's RGB value. x
        // and y must lie inside the view.
        return edt(() -> {
            BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            view.paint(g);
            g.dispose();
            return img.getRGB(x, y);
        });
    }
}
