/*
 * Drives the project tree of the running main window through the TreeUi and Gui helpers, and
 * checks the sections that popups, keys and parameter handlers add, move, delete or rebuild. Each
 * test starts from fresh(), which returns the controller. Changes come from popup items, keys,
 * parameter fields, or model calls wrapped in Gui.onEdt or edt(...). Confirmation dialogs are
 * answered with confirm(false) or confirm(true), whose returned text is compared with the expected
 * message. Assertions read the tree's children, the section counts and the project's "areaTargets"
 * value.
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
import static app.TreeUi.items;
import static app.TreeUi.key;
import static app.TreeUi.node;
import static app.TreeUi.popup;
import static app.TreeUi.press;
import static app.TreeUi.select;
import static app.TreeUi.tree;
import static app.TreeUi.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.model.SectionNode;
import app.model.SectionTree;
import ui.ParameterPanel;

/** Issue 5, jobs 1, 2 and 4: the project tree, its popups and keys, and the handlers of the model. */
class ProjectTreeTest {

    /**
     * Key of the pages container, which holds the zones.
     */
    private static final String PAGES = "sectionId.pages";
    /**
     * Key of a zone, used both for the add popup label and for section counts.
     */
    private static final String ZONE = "sectionId.zone";

    @Test
    void fileNewAsksThenGivesAFreshProjectTree() {
        MainController c = fresh();
        // A named zone is added on the event thread, which gives the New command something to
        // discard.
        Gui.onEdt(() -> c.getProject().addSection(node(PAGES)).setParamValue("name", "Kitchen"));
        Gui.menu("menu.file", "menu.file.new");
        // The first New is answered no: the dialog shows the new-project confirmation and the zone
        // is still there.
        assertEquals(Gui.text("mainWindow.new.confirm"), confirm(false));
        assertEquals(1, node(PAGES).getChildCount());

        Gui.menu("menu.file", "menu.file.new");
        confirm(true);
        // The project is fetched again after the confirmed New and starts empty. It has no zones,
        // areaTargets holds only its leading entry, the platform is hc3-7, and the root is
        // selected.
        SectionTree project = c.getProject();
        assertEquals(0, node(PAGES).getChildCount());
        assertEquals(0, project.getSectionCounts().getCount(ZONE));
        assertEquals(1, ((Collection<?>) project.getValue("areaTargets")).size());
        assertEquals("hc3-7", project.getRoot().getParamValue("platform"));
        assertSame(project.getRoot(), edt(() -> tree().getSelectionPath().getLastPathComponent()));
    }

    @Test
    void treePopupAndKeysAddMoveAndDeleteSections() {
        MainController c = fresh();
        SectionNode pages = node(PAGES);
        // Three zones are added through the pages popup, with Gui.idle after each click before the
        // next one.
        for (int i = 0; i < 3; i++) {
            click(popup(pages), add(ZONE));
            Gui.idle();
        }
        SectionNode z1 = child(pages, ZONE, 0), z2 = child(pages, ZONE, 1), z3 = child(pages, ZONE, 2);

        // Ctrl+Up moves the selected section, the popup moves it back
        select(z3);
        // Ctrl+Up on the third zone swaps it with the second. Its label now starts with [2], the
        // one-based index it moved to, and areaTargets follows the new order past its leading
        // entry.
        key(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(z1, z3, z2), children(pages));
        assertEquals("[2] " + Gui.text(ZONE), z3.toString());
        assertEquals(List.of(z1, z3, z2), targets(c).subList(1, 4));
        click(popup(z3), Gui.text("action.down"));
        Gui.idle();
        assertEquals(List.of(z1, z2, z3), children(pages));
        select(z3);
        // Ctrl+Down on the last child changes nothing. Popup items 1 to 5 are then Delete, Up,
        // Down marked (off), Expand and Collapse.
        key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(z1, z2, z3), children(pages));
        assertEquals(List.of(Gui.text("action.delete"), Gui.text("action.up"), Gui.text("action.down") + "(off)",
                Gui.text("action.expand"), Gui.text("action.collapse")), items(popup(z3)).subList(1, 6));

        // Delete asks: the Delete key answered no keeps the zone, the popup answered yes removes it
        select(z2);
        // The Delete key with z2 selected asks with the delete confirmation, and no keeps it.
        // Delete from the popup answered yes removes it from the tree, from the zone count and
        // from areaTargets.
        key(KeyEvent.VK_DELETE, 0);
        assertEquals(Gui.text("item.confirmDelete"), confirm(false));
        click(popup(z2), Gui.text("action.delete"));
        confirm(true);
        assertEquals(List.of(z1, z3), children(pages));
        assertEquals(2, c.getProject().getSectionCounts().getCount(ZONE));
        assertFalse(targets(c).contains(z2));

        // the children of a page and of the room thermostats cannot be deleted
        click(popup(z1), add("sectionId.page"));
        Gui.idle();
        SectionNode page = child(z1, "sectionId.page", 0);
        select(page);
        // Turning on slot 0 gives the page its first child, and choosing 2 thermostats gives the
        // roomThermostat node checked below.
        press("page.component0");
        select(node("sectionId.roomThermostats"));
        choose("roomThermostats.roomThermostats", "2");
        // For each fixed child, the popup lacks Delete, the Delete key opens no dialog, and the
        // node keeps its parent.
        for (SectionNode fixed : List.of((SectionNode) page.getChildAt(0), node("sectionId.roomThermostats", "sectionId.roomThermostat"))) {
            assertFalse(items(popup(fixed)).contains(Gui.text("action.delete")), fixed.toString());
            select(fixed);
            key(KeyEvent.VK_DELETE, 0);
            Gui.noDialog();
            assertTrue(fixed.getParent() != null, fixed.toString());
        }

        // Collapse all / Expand all
        click(popup(z1), Gui.text("action.collapse"));
        Gui.idle();
        // The row count after Collapse on z1 is the baseline; Expand on pages must then show more
        // than ten extra rows.
        int collapsed = edt(() -> tree().getRowCount());
        click(popup(pages), Gui.text("action.expand"));
        Gui.idle();
        assertTrue(edt(() -> tree().getRowCount()) > collapsed + 10);
    }

    @Test
    void addFollowsThePlatformLimitAndTheInsertableCondition() {
        MainController c = fresh();
        SectionNode pages = node(PAGES);
        // limit comes from the platform. Once that many zones exist the add item is listed with
        // (off), and removing one zone turns it back on.
        int limit = c.getProject().getPlatform().getZoneCount();
        for (int i = 0; i < limit; i++) {
            Gui.onEdt(() -> c.getProject().addSection(pages));
        }
        assertTrue(items(popup(pages)).contains(add(ZONE) + "(off)"));
        Gui.onEdt(() -> c.getProject().removeSection(child(pages, ZONE, 0)));
        assertTrue(items(popup(pages)).contains(add(ZONE)));

        // door stations: only while the door phone has a type
        SectionNode door = node("sectionId.doorPhone");
        assertTrue(items(popup(door)).contains(add("sectionId.doorStation")));
        select(pages);
        // With the door phone's type cleared, canAdd for its insertable section is false and no
        // station exists. Setting the type back to generic makes canAdd true again.
        Gui.onEdt(() -> door.setParamValue("type", null));
        assertFalse(edt(() -> c.getProject().getSectionCounts().canAdd(door.getInsertableSection(), door)));
        assertEquals(0, c.getProject().getSectionCounts().getCount("sectionId.doorStation"));
        Gui.onEdt(() -> door.setParamValue("type", "generic"));
        assertTrue(edt(() -> c.getProject().getSectionCounts().canAdd(door.getInsertableSection(), door)));

        // a door station never moves below the door bell object of its container
        select(door);
        // With the bell flag on, the new station's Down item is off, and Ctrl+Down leaves it as
        // child 0 with position 1.
        press("doorPhone.doorBell");
        click(popup(door), add("sectionId.doorStation"));
        Gui.idle();
        SectionNode station = child(door, "sectionId.doorStation", 0);
        assertTrue(items(popup(station)).contains(Gui.text("action.down") + "(off)"));
        select(station);
        key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertSame(station, door.getChildAt(0));
        assertEquals(1, station.getPosition());
    }

    @Test
    void platformChangeAsksAndRemovesWhatTheNewDeviceLacks() {
        MainController c = fresh();
        SectionNode door = node("sectionId.doorPhone");
        // addSection on the door phone adds one station, which the switch to hc3-web would remove.
        Gui.onEdt(() -> c.getProject().addSection(door));
        select(c.getProject().getRoot());
        choose("project.platform", "hc3-web");
        // Answering no keeps hc3-7 in the model and in the platform combo box, and the station
        // stays.
        assertTrue(confirm(false).contains(Gui.text("general.platform.confirmation.doorPhone")));
        assertEquals("hc3-7", c.getProject().getPlatform().toString());
        assertEquals("hc3-7", ((javax.swing.JComboBox<?>) field("project.platform")).getSelectedItem());
        assertEquals(1, door.getNodeChildCount());

        choose("project.platform", "hc3-web");
        // Answering yes switches the platform, sets the display to 1024x768, and removes the
        // station along with its count.
        confirm(true);
        assertEquals("hc3-web", c.getProject().getPlatform().toString());
        assertEquals("1024x768", c.getProject().getRoot().getParamValue("display"));
        assertEquals(0, door.getNodeChildCount());
        assertEquals(0, c.getProject().getSectionCounts().getCount("sectionId.doorStation"));
    }

    @Test
    void handlersFollowTheParametersThatTriggerThem() {
        MainController c = fresh();
        SectionTree project = c.getProject();

        // inputs: a node per used input, labelled by its type, temperature probes in the NTC list
        SectionNode inputs = node("sectionId.inputs");
        select(inputs);
        // Types on inputs 0 and 2 give two nodes, labelled with the one-based input number and the
        // type. The probe is the second node and appears in availableNtcs right after its leading
        // entry.
        choose("inputs.input0", "pushbutton");
        choose("inputs.input2", "temp");
        assertEquals(List.of("Input 1: Push button", "Input 3: Temperature probe"), labels(inputs));
        SectionNode probe = child(inputs, "sectionId.input", 1);
        assertEquals(List.of(probe), ((List<?>) project.getValue("availableNtcs")).subList(1, 2));
        // Changing input 2 to a switch and input 0 to none leaves one node, the NTC list back at
        // one entry, and the input count at 1.
        choose("inputs.input2", "switch");
        choose("inputs.input0", "none");
        assertEquals(List.of("Input 3: Switch"), labels(inputs));
        assertEquals(1, ((List<?>) project.getValue("availableNtcs")).size());
        assertEquals(1, project.getSectionCounts().getCount("sectionId.input"));

        // room thermostats
        SectionNode thermostats = node("sectionId.roomThermostats");
        select(thermostats);
        // Raising the count to 3 and then lowering it to 1 leaves one thermostat node and a count
        // of 1.
        choose("roomThermostats.roomThermostats", "3");
        choose("roomThermostats.roomThermostats", "1");
        assertEquals(1, thermostats.getNodeChildCount());
        assertEquals(1, project.getSectionCounts().getCount("sectionId.roomThermostat"));

        // page components, layout preview and alignment; component type; names
        SectionNode zone = edt(() -> project.addSection(node(PAGES)));
        SectionNode page = edt(() -> project.addSection(zone));
        select(page);
        // Slots 1 and 4 give children with aliases "2" and "5". Under stretch-both, layoutPreview
        // holds 4, and preview cells 1 and 4 are the visible ones among the first five.
        press("page.component1");
        press("page.component4");
        choose("page.layout", "stretch-both");
        assertEquals(List.of("2", "5"), aliases(page));
        assertEquals(4, page.getParamValue("layoutPreview"));
        assertEquals(List.of(false, true, false, false, true), edt(() -> {
            List<Boolean> shown = new ArrayList<>();
            for (java.awt.Component cell : ((java.awt.Container) field("page.layoutPreview")).getComponents()) {
                shown.add(cell.isVisible());
            }
            return shown;
        }).subList(0, 5));
        // Pressing slot 4 again turns it off and drops its child.
        press("page.component4");
        assertEquals(List.of("2"), aliases(page));

        SectionNode indicator = (SectionNode) page.getChildAt(0);
        select(indicator);
        // Renaming gives the label [2] Lamp. Changing the component type puts a lamp at index 0,
        // which keeps that label and the tree selection.
        type("generic.name", "Lamp");
        assertEquals("[2] Lamp", indicator.toString());
        choose("component.type", "componentId.lamp");
        SectionNode lamp = (SectionNode) page.getChildAt(0);
        assertEquals("componentId.lamp", lamp.getKey());
        assertEquals("[2] Lamp", lamp.toString());
        assertSame(lamp, edt(() -> tree().getSelectionPath().getLastPathComponent()));
        select(page);
        // Turning slot 1 off leaves the page with no children.
        press("page.component1");
        assertEquals(0, page.getChildCount());

        // DPT of the telegram fields
        SectionNode comparator = edt(() -> project.addSection(node("sectionId.logic", "sectionId.comparators")));
        select(comparator);
        // 200 typed before DPT5001 is chosen becomes 0 after the choice, and 150 typed under
        // DPT5001 also ends as 0. 40 survives a switch to DPT5003 and back.
        type("logic.valueB", "200");
        choose("generic.dpt", "DPT5001");
        assertEquals(0, comparator.getParamValue("valueB"));
        type("logic.valueB", "150");
        assertEquals(0, comparator.getParamValue("valueB"));
        type("logic.valueB", "40");
        choose("generic.dpt", "DPT5003");
        choose("generic.dpt", "DPT5001");
        // The comparator is selected again after another node; its field then holds 40, which its
        // formatter prints as "40 %".
        select(zone);
        select(comparator);
        assertEquals(40, comparator.getParamValue("valueB"));
        JFormattedTextField constant = (JFormattedTextField) field("logic.valueB");
        assertEquals("40 %", edt(() -> {
            try {
                return constant.getFormatter().valueToString(constant.getValue());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }));

        // scene editor type and scene model
        SectionNode actor = edt(() -> project.addSection(node("sectionId.scenes", "sectionId.sceneObjs")));
        SectionNode scene = edt(() -> project.addSection(node("sectionId.scenes", "sectionId.sceneDefs")));
        select(actor);
        // Choosing DPT5001 for the scene object sets editorType to 8. The scene's table then has
        // three columns and renders cell (0, 2) as "0 %".
        choose("generic.dpt", "DPT5001");
        assertEquals(8, actor.getParamValue("editorType"));
        select(scene);
        JTable table = Gui.find(Gui.find(Gui.window(), ParameterPanel.class), JTable.class);
        assertEquals(3, edt(table::getColumnCount));
        assertEquals("0 %", edt(() -> ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText()));
        select(node("sectionId.scenes"));
        // With the scenes model set to sequences, the table found again after reselecting the
        // scene has two columns.
        choose("scenes.model", "sequences");
        select(scene);
        assertEquals(2, edt(Gui.find(Gui.find(Gui.window(), ParameterPanel.class), JTable.class)::getColumnCount));

        // door phone type: asks when stations would go
        SectionNode door = node("sectionId.doorPhone");
        Gui.onEdt(() -> project.addSection(door));
        select(door);
        // Changing the door phone type from generic asks first. No keeps the type and the station;
        // yes sets behnke and removes the station.
        choose("doorPhone.type", "behnke");
        assertEquals(Gui.text("doorPhone.typeChange.confirmation"), confirm(false));
        assertEquals("generic", door.getParamValue("type"));
        assertEquals(1, door.getNodeChildCount());
        choose("doorPhone.type", "behnke");
        confirm(true);
        assertEquals("behnke", door.getParamValue("type"));
        assertEquals(0, door.getNodeChildCount());

        // display: asks when maps would go
        SectionNode maps = node("sectionId.maps");
        select(project.getRoot());
        // hc3-10 sets the display to 1024x600. With a map added, choosing 1280x800 asks with the
        // maps message: no keeps width 1024, yes gives 1280 and empties the maps container.
        choose("project.platform", "hc3-10");
        assertEquals("1024x600", project.getRoot().getParamValue("display"));
        Gui.onEdt(() -> project.addSection(maps));
        choose("project.display", "1280x800");
        assertTrue(confirm(false).contains(Gui.text("general.platform.confirmation.maps")));
        assertEquals(1024, project.getPlatform().getDisplayWidth());
        choose("project.display", "1280x800");
        confirm(true);
        assertEquals(1280, project.getPlatform().getDisplayWidth());
        assertEquals(0, maps.getChildCount());
    }

    @Test
    void removeMapsFilterLeavesOnlyTheZones() {
        MainController c = fresh();
        SectionTree project = c.getProject();
        SectionNode zone = edt(() -> project.addSection(node(PAGES)));
        SectionNode map1 = edt(() -> project.addSection(node("sectionId.maps")));
        SectionNode map2 = edt(() -> project.addSection(node("sectionId.maps")));
        SectionNode area = edt(() -> project.addSection(map1));
        Collection<?> all = (Collection<?>) project.getValue("areaTargets");
        // Past its leading entry, areaTargets lists the zone and the two maps in the order they
        // were added.
        assertEquals(List.of(zone, map1, map2), new ArrayList<>(all).subList(1, 4));
        // The removeMaps provider, given the area's target parameter and that list, keeps the
        // leading entry and the zone, two entries in all.
        Collection<?> zones = c.model.provideValues("removeMaps", area.getParam("target"), all);
        assertEquals(List.of(zone), new ArrayList<>(zones).subList(1, 2));
        assertEquals(2, zones.size());
    }

    private static List<Object> children(SectionNode n) {
        // Children are read on the event thread in index order, for comparison with List.of(...).
        return edt(() -> {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < n.getChildCount(); i++) {
                out.add(n.getChildAt(i));
            }
            return out;
        });
    }

    private static List<Object> targets(MainController c) {
        // Copies areaTargets into a list, so that subList and contains can be used on it.
        return new ArrayList<>((Collection<?>) c.getProject().getValue("areaTargets"));
    }

    private static List<String> labels(SectionNode n) {
        List<String> out = new ArrayList<>();
        // Collects the toString of each child from iterateChildren, i.e. tree labels such as
        // "Input 3: Switch".
        for (SectionNode c : n.iterateChildren()) {
            out.add(c.toString());
        }
        return out;
    }

    private static List<String> aliases(SectionNode n) {
        List<String> out = new ArrayList<>();
        // Collects getAlias of each child, e.g. "2" for the component in slot 1.
        for (SectionNode c : n.iterateChildren()) {
            out.add(c.getAlias());
        }
        return out;
    }
}
