/*
 * Builds a sample project through a MainController and prints a project as text, so that two
 * projects can be compared line by line. fill works on the controller's current project tree and
 * address book: sub, at and component reach sections, set writes name and value pairs, addSection
 * creates repeatable sections, and link ties addresses to objects. dump walks the same tree
 * depth-first, then appends the address book as addresses renders it. value and links turn
 * parameter values and object links into stable text for that walk.
 */
package app;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;

import app.model.AddressNode;
import app.model.AddressQuery;
import app.model.CommObject;
import app.model.SectionNode;
import app.model.SectionTree;
import app.polygon.EditablePolygon;
import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import image.BackgroundImage;

/**
 * A project with values in every section, addresses and links, and a dump of
 * a project (every shown value, object, link and address) to compare two.
 */
final class ProjectSample {

    /**
     * Boolean.TRUE, used as a parameter value in the name and value lists handed to set.
     */
    private static final Boolean T = Boolean.TRUE;

    /**
     * Private, so the class, made only of static helpers, is never instantiated.
     */
    private ProjectSample() {
    }

    /**
     * Looks up a direct child by its section key, e.g. sub(root, "sectionId.general"); callers
     * chain it for deeper sections such as sub(ui, "sectionId.accessControl").
     */
    private static SectionNode sub(SectionNode n, String key) {
        return n.getChildMap().get(key);
    }

    /** Sets the parameters, given as name and value pairs. */
    private static SectionNode set(SectionNode n, Object... values) {
        // Steps two at a time: values[i] is cast to the parameter name and values[i + 1] is its
        // value, so the arguments must come in pairs, and an odd count puts the last values[i + 1]
        // outside the array.
        for (int i = 0; i < values.length; i += 2) {
            n.setParamValue((String) values[i], values[i + 1]);
        }
        // Returning the node lets one call both fill a section and hand it on, as in set(sub(root,
        // ...), ...).getChild(...).
        return n;
    }

    /**
     * Child by index, cast to SectionNode; at(inputs, 0) is the first input node.
     */
    private static SectionNode at(SectionNode n, int i) {
        return (SectionNode) n.getChildAt(i);
    }

    /** Turns on a component slot of a page, of the given type. */
    private static SectionNode component(SectionNode page, int slot, String type) {
        // The slot is turned on through the page's componentN flag before the search, because the
        // search expects a child for that slot to exist.
        page.setParamValue("component" + slot, T);
        for (int i = 0; i < page.getChildCount(); i++) {
            // The child is matched by its alias, which is the slot number plus one: slot 0 matches
            // alias "1", slot 6 alias "7". The child is returned so that its own parameters can
            // follow.
            if (String.valueOf(slot + 1).equals(at(page, i).getAlias())) {
                at(page, i).setParamValue("type", type);
                return at(page, i);
            }
        }
        // No child with that alias ends the fill with an AssertionError naming the requested type.
        throw new AssertionError(type);
    }

    private static BackgroundImage image(String name, int w, int h) {
        // Draws a w by h RGB image with one coloured pixel at (1, 1), so w and h must both be at
        // least 2. It PNG-encodes the image into memory and builds the BackgroundImage from the
        // image and the encoded bytes; value() later prints the width, the height and getSize().
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            // IOException is checked, so it is rethrown unchecked, which keeps image() and fill()
            // free of throws clauses.
            throw new IllegalStateException(e);
        }
        return BackgroundImage.create(name, img, out.toByteArray());
    }

    /** Links an address (an internal group when negative) to an object, as a drop on it does. */
    static void link(MainController c, int address, CommObject obj) {
        // A negative address picks an internal group: -7 fetches or creates the group named "int7"
        // with number 7. Any other value is looked up as an existing address node, and either node
        // is then passed to linkItems with the object.
        AddressNode a = address < 0 ? c.getAddressBook().getOrCreateGroup("int" + (-address), -address)
            : c.getAddressBook().getNodeByAddress(address);
        c.linkItems(a, obj);
    }

    /**
     * Fills the controller's current project from the root's name down to the door phone stations.
     * Repeatable sections are created with addSection, which returns the new node to fill. Values
     * that point at other nodes (NTC channel, scene, camera, GSM action, map target) are looked up
     * only after the sections they refer to have been added.
     */
    static void fill(MainController c) {
        SectionTree t = c.getProject();
        SectionNode root = set(t.getRoot(), "name", "Casa");
        SectionNode general = set(sub(root, "sectionId.general"), "startupDelay", 7, "dateRate", 60,
            "webServerEnabled", T, "webServerPort", 8080, "webUserLogin", "admin", "webUserPassword", "pw",
            "externalDateTime", "yes");
        // Each address is packed from three fields: bits 11 and up, bits 8 to 10, and the low
        // bits. So (1 << 11) | (2 << 8) | 3 is 2048 + 512 + 3 = 2563, and the next line gives
        // 2564.
        link(c, (1 << 11) | (2 << 8) | 3, general.getChild("general.obj.date.i"));
        link(c, (1 << 11) | (2 << 8) | 4, general.getChild("general.obj.time.o"));
        SectionNode ui = set(sub(root, "sectionId.ui"), "language", "de", "theme", "dark", "longPress", 1500,
            "gestures", T, "gestures.u", T);
        // -7 links the gesture object to the internal group int7 instead of to an address from the
        // book.
        link(c, -7, ui.getChild("general.gestures.obj.u"));
        set(sub(ui, "sectionId.accessControl"), "level2Password", "2222", "timersAccessLevel", "3");
        set(sub(ui, "sectionId.backgrounds"), "homePageBg", image("home.png", 40, 30));

        // All three input types are set first, so the children read below with at(inputs, 0) to
        // at(inputs, 2) are the nodes for those inputs.
        SectionNode inputs = set(sub(root, "sectionId.inputs"), "input0", "pushbutton", "input1", "switch", "input2", "temp");
        set(at(inputs, 0), "shortPress.actType", "dimmer", "shortPress.dimmerOp", "dimDown", "shortPress.dimStep", "2",
            "longPress.actType", "binary", "longPress.binaryOp", "off", "pbLockObj", T);
        link(c, 100, at(inputs, 0).getChild("general.input.obj.shortPress"));
        set(at(inputs, 1), "switchOn", "toggle", "switchOff", "none", "reportInit", T);
        set(at(inputs, 2), "tempName", "Sala", "tempEnabled", T, "sendPeriod", 10, "alarmFn", "both", "alarmHi", 40);
        // The thermostat count is set to two before at(thermos, 0) takes the first thermostat
        // node. Its ntcChannel value is the node that findNtcByChannel returns for "2".
        SectionNode thermos = set(sub(root, "sectionId.roomThermostats"), "roomThermostats", "2");
        set(at(thermos, 0), "name", "Termo", "sensorType", "internal-ntc", "ntcChannel", t.findNtcByChannel("2"),
            "mModes", "hc", "mModeInitial", "c", "heating.params", "custom", "heating.pb", 6,
            "cooling.controlMethod", "2p", "cooling.hystUpper", 1.5, "cooling.stage2", "yes", "cooling.stage2.band", 3.0);
        link(c, 101, at(thermos, 0).getChild("general.roomThermostat.obj.activate"));

        // Two scene objects and two scene definitions are added. Only the first definition gets
        // element 0, enabled with value 40, and the startup scene is set once both definitions
        // exist.
        SectionNode scenes = sub(root, "sectionId.scenes");
        SectionNode actor = set(t.addSection(sub(scenes, "sectionId.sceneObjs")), "name", "Luz", "dpt", "DPT5001");
        link(c, 102, actor.getChild("generic.obj.value"));
        set(t.addSection(sub(scenes, "sectionId.sceneObjs")), "dpt", "DPT1", "ignoreMemorize", T);
        SectionNode scene = set(t.addSection(sub(scenes, "sectionId.sceneDefs")), "name", "Noche");
        ((ParameterScene) scene.getParam("definition")).setElementEnabled(0, true);
        ((ParameterScene) scene.getParam("definition")).setElementValue(0, 40);
        t.addSection(sub(scenes, "sectionId.sceneDefs"));
        set(scenes, "startupScene", t.nextScene(1), "remoteExecution", T, "remoteMemorize", T);

        // The zone has its own background and holds two pages: the first uses slots 0 and 2 to 6,
        // the second slots 0 to 6. A second, empty zone is added after them.
        SectionNode zone = set(t.addSection(sub(root, "sectionId.pages")), "name", "Planta", "zoneBg", image("zone.png", 30, 20));
        SectionNode page = set(t.addSection(zone), "name", "Salon", "layout", "center", "accessLevel", "2");
        SectionNode ind = set(component(page, 0, "componentId.indicator"), "subtype", "enum", "dpt", "DPT5010",
            "options", "3", "value2", 7, "text3", "tres", "fb_en", T, "textfb", "fb");
        link(c, 103, ind.getChild("generic.obj.value"));
        set(component(page, 2, "componentId.pushButton"), "subtype", "numeric", "dpt", "DPT5001", "valueAction", "toggle",
            "valueA", 10, "valueB", 90, "attrib.variable.id.unidad", "%");
        link(c, 104, set(component(page, 3, "componentId.lamp"), "subtype", "rel+abs", "status", "1byte").getChild("lamp.obj.value"));
        set(component(page, 4, "componentId.pushButton"), "subtype", "scene", "scene", t.nextScene(0), "memorize", T);
        set(component(page, 5, "componentId.pushButton"), "subtype", "choice", "dpt", "DPT4", "status", "option",
            "optionType", "text", "text1", "A");
        set(component(page, 6, "componentId.indicator"), "attrib.parameter.id.texto.on", "on");
        // page is reused for the zone's second page.
        page = t.addSection(zone);
        set(component(page, 0, "componentId.indicator"), "subtype", "numeric", "attrib.parameter.id.limite.superior", 80.5);
        set(component(page, 1, "componentId.regulation"), "dpt", "DPT5003", "attrib.variable.id.decimales", 1);
        set(component(page, 2, "componentId.rotary"), "attrib.parameter.id.texto.error.inferior", "low", "errorText", "err");
        set(component(page, 3, "componentId.textKeypad"), "dpt", "DPT4", "name", "Texto");
        set(component(page, 4, "componentId.blind"), "subtype", "absolute", "status", "1bit");
        set(component(page, 5, "componentId.color"), "objType", "3bytes", "hasWhiteCh", T, "auxButton", "toggle");
        set(component(page, 6, "componentId.temperature"), "initialValue", 22.5, "attrib.parameter.id.limite.inferior", 10.0);
        t.addSection(sub(root, "sectionId.pages"));

        // The first map holds two areas. One targets a second map that is added inline in the same
        // call, the other targets the zone above, and both targets appear in the dump as
        // key#position.
        SectionNode map = set(t.addSection(sub(root, "sectionId.maps")), "name", "Plano", "image", image("map.png", 50, 40));
        SectionNode area = set(t.addSection(map), "name", "Cocina", "target", t.addSection(sub(root, "sectionId.maps")));
        // Three points are added to the list that getPoints returns for the area's polygon
        // parameter; the dump prints that list through value().
        List<Point> points = ((EditablePolygon) area.getParamValue("polygon")).getPoints();
        points.add(new Point(1, 2));
        points.add(new Point(30, 2));
        points.add(new Point(30, 25));
        set(t.addSection(map), "target", zone);

        SectionNode timers = sub(root, "sectionId.timers");
        set(t.addSection(timers), "name", "Riego", "dpt", "DPT5003", "namedActions", T, "value1", 90, "text1", "medio",
            "attrib.parameter.id.habilitar.canal", T);
        set(t.addSection(timers), "dpt", "DPT5010", "attrib.parameter.id.limite.superior", 50.0);
        // Alarms and presence-simulation objects are added under the security section; psim itself
        // is filled in place before its child is added.
        SectionNode security = sub(root, "sectionId.security");
        set(t.addSection(sub(security, "sectionId.alarms")), "text", "Fuego", "sound", T, "polarity", "0", "externalAck", "1");
        SectionNode psim = set(sub(security, "sectionId.psim"), "runningObjs", T);
        set(t.addSection(sub(psim, "sectionId.psimObjs")), "size", "1byte", "psimObj.schedule", "night");

        // The gate uses xor over three inputs with selective trigger and a lock, and its input2
        // object is linked to address 105.
        SectionNode logic = sub(root, "sectionId.logic");
        SectionNode gate = set(t.addSection(sub(logic, "sectionId.logicGates")), "op", "xor", "inputs", 3,
            "selectiveTrigger", T, "trigger2", "0", "filter", "1", "lockObj", T, "lockValue", "0", "sendOnUnlock", T);
        link(c, 105, gate.getChild("logicFunction.obj.input2"));
        set(t.addSection(sub(logic, "sectionId.multiplexers")), "op", "demux4", "dpt", "DPT5010", "sendOnControl", T);
        set(t.addSection(sub(logic, "sectionId.delayers")), "base", "60000", "factor", 12, "newEvent", "cancel");
        set(t.addSection(sub(logic, "sectionId.comparators")), "op", "ge", "dpt", "DPT5001", "valueB", 0,
            "hysteresis", 2.5, "actionFalse", "none");
        set(t.addSection(sub(logic, "sectionId.converters")), "dpt", "DPT5003", "value1", 180);
        set(t.addSection(sub(logic, "sectionId.converters")), "type", "numeric", "fromDpt", "DPT5001", "dpt", "DPT5010");
        set(t.addSection(sub(logic, "sectionId.arithmeticFuncs")), "op", "max", "dpt", "DPT5010", "selectiveTrigger", T,
            "trigger1", "0");

        // The email section points at a local SMTP host. The first notification's subject holds a
        // non-ASCII character and its text a line break; the second notification sets only a
        // subject.
        SectionNode email = set(sub(root, "sectionId.email"), "smtpHost", "127.0.0.1", "smtpPort", 2525,
            "smtpEncryption", "starttls", "smtpAuth", T, "smtpUsername", "u", "smtpPassword", "p",
            "emailFrom", "a@b.es", "emailTo", "c@d.es");
        set(t.addSection(sub(email, "sectionId.emailNotifications")), "dpt", "DPT1", "trigger", "1",
            "subj", "Alarma \u00f1", "text", "Hola\nmundo");
        set(t.addSection(sub(email, "sectionId.emailNotifications")), "subj", "=?nope?B?QQ==?=");
        SectionNode gsm = set(sub(root, "sectionId.gsm"), "enabled", T, "countryCode", "+34", "trunkPrefix", "0");
        // callAction is set on the actions container after its two actions have been added, and it
        // takes getGsmAction(2).
        SectionNode actions = sub(gsm, "sectionId.gsmActions");
        set(t.addSection(actions), "dpt", "DPT5001", "defaultValue", 25);
        set(t.addSection(actions), "dpt", "DPT16", "defaultValue", "abc");
        set(actions, "callAction", t.getGsmAction(2));
        set(t.addSection(sub(gsm, "sectionId.gsmNotifications")), "dpt", "DPT5010", "trigger", "any", "text", "sms");

        // Two cameras are added; the first door station below takes getCamera(1) as its cameraRef.
        SectionNode cameras = sub(root, "sectionId.cameras");
        set(t.addSection(cameras), "name", "Puerta", "model-generic", "rtsp-h264", "path", "/live",
            "ipAddress", "127.0.0.1", "rtspPort", 8554);
        set(t.addSection(cameras), "httpPort", 81);
        // The door phone gets the generic type with doorBell on, plus two stations that differ in
        // camera, stream and button settings.
        SectionNode door = set(sub(root, "sectionId.doorPhone"), "type", "generic", "doorBell", T);
        set(t.addSection(door), "sipUser", "101", "camera", "external", "cameraRef", t.getCamera(1), "doorActions", "http",
            "action1Path", "/open", "ipAddress", "127.0.0.1", "doorPhoneEvents", T);
        set(t.addSection(door), "stationType", "audio", "streamType", "rtsp-h264", "rtspPort", 555,
            "extraButton", "action2", "action2Dtmf", "#9");
    }

    /**
     * Renders a value as one comparable token. An image gives "img 40x30 " plus its getSize(), a
     * node reference gives key#position, and a polygon gives its point list. null prints as
     * "null", and other values are prefixed by their simple class name, e.g. "String:de" or
     * "Boolean:true".
     */
    private static String value(Object v) {
        if (v instanceof BackgroundImage) {
            BackgroundImage b = (BackgroundImage) v;
            return "img " + b.getImage().getWidth() + "x" + b.getImage().getHeight() + " " + b.getSize();
        } else if (v instanceof SectionNode) {
            return ((SectionNode) v).getKey() + "#" + ((SectionNode) v).getPosition();
        } else if (v instanceof EditablePolygon) {
            return ((EditablePolygon) v).getPoints().toString();
        }
        // numbers as the file holds them: 7 and 7.0 differ, an Integer and a Long of 7 do not
        return v == null ? "null" : (v instanceof Number ? "Number" : v.getClass().getSimpleName()) + ":" + v;
    }

    /** Every shown value of the node and the nodes below it, with the objects' flags and links. */
    static void dump(SectionNode n, String path, StringBuilder sb) {
        // An object writes one line of its flags and linked addresses and returns, so nothing
        // below an object is visited and its parameters are not listed.
        if (n instanceof CommObject) {
            sb.append(path).append(" obj ").append(((CommObject) n).getFlags()).append(' ').append(links((CommObject) n)).append('\n');
            return;
        }
        // Each parameter's value is rendered, but only visible parameters are written, as path, a
        // space, then name=value.
        for (Object p : n.getParams()) {
            Parameter param = (Parameter) p;
            String v = value(param.getValue());
            // A scene parameter replaces the generic text with one token per element: its id, "+"
            // if used or "-" if not, its value, and a space. An enabled element holding 40 gives
            // its id followed by "+40 ".
            if (param instanceof ParameterScene) {
                ParameterScene s = (ParameterScene) param;
                v = "";
                for (int i = 0; i < s.getCount(); i++) {
                    v += s.getId(i) + (s.isUsed(i) ? "+" : "-") + s.getValue(i) + " ";
                }
            }
            if (param.isVisible()) {
                sb.append(path).append(' ').append(param.getName()).append('=').append(v).append('\n');
            }
        }
        // i counts only section children. Objects get /key with no index, while sections get
        // /key[i], so section, object, section yields [0], the object, then [1].
        int i = 0;
        for (Enumeration e = n.children(); e.hasMoreElements();) {
            SectionNode c = (SectionNode) e.nextElement();
            dump(c, path + "/" + c.getKey() + (c instanceof CommObject ? "" : "[" + i++ + "]"), sb);
        }
    }

    static String dump(MainController c) {
        StringBuilder sb = new StringBuilder();
        // The root's path is empty, so root lines begin with a space and child paths begin with
        // "/".
        dump(c.getProject().getRoot(), "", sb);
        // The address list is appended through its toString, as one bracketed, comma-separated run
        // after the tree lines.
        return sb.append(addresses(c)).toString();
    }

    /** The addresses linked to an object. */
    static String links(CommObject o) {
        // Each formatted address is followed by a space. An object with no links gives an empty
        // string, so its obj line ends in a space.
        String s = "";
        for (AddressNode a : o.getAddresses()) {
            s += a.getFormattedAddress() + " ";
        }
        return s;
    }

    /** The address list as the project file holds it. */
    static List<String> addresses(MainController c) {
        List<String> out = new ArrayList<>();
        // Every leaf of the address book is cast to AddressQuery and rendered with toLine, in the
        // order that getLeafNodes returns.
        for (Object q : c.getAddressBook().getLeafNodes()) {
            out.add(((AddressQuery) q).toLine());
        }
        return out;
    }
}
