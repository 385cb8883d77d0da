package app;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;

import app.model.AddressNode;
import app.model.AddressQuery;
import app.model.CommObject;
import app.model.ConfigNode2;
import app.model.SectionTree;
import app.polygon.EditablePolygon;
import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import image.BackgroundImage;

/**
 * A project with values in every section, addresses and links, and a dump of
 * a project (every visible value, object, link and address) to compare two.
 */
final class ProjectSample {

    private ProjectSample() {
    }

    static ConfigNode2 sub(ConfigNode2 n, String key) {
        return n.getChildMap().get(key);
    }

    static BackgroundImage image(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return BackgroundImage.create(name, img, out.toByteArray());
    }

    static void link(MainController c, int address, CommObject obj) {
        AddressNode a = address < 0 ? c.getAddressBook().getOrCreateGroup("int" + (-address), -address)
                : c.getAddressBook().getNodeByAddress(address);
        c.linkItems(a, obj);
    }

    static CommObject obj(ConfigNode2 n, String id) {
        CommObject o = n.getChild(id);
        if (o == null) {
            throw new AssertionError("no object " + id + " in " + n.getKey() + " " + n.getChildrenByName().keySet());
        }
        return o;
    }

    static void fill(MainController c) {
        SectionTree t = c.getProject();
        ConfigNode2 root = t.getRoot();
        root.setParamValue("name", "Casa");
        ConfigNode2 general = sub(root, "sectionId.general");
        general.setParamValue("startupDelay", 7);
        general.setParamValue("dateRate", 60);
        general.setParamValue("webServerEnabled", Boolean.TRUE);
        general.setParamValue("webServerPort", 8080);
        general.setParamValue("webUserLogin", "admin");
        general.setParamValue("webUserPassword", "pw");
        general.setParamValue("externalDateTime", "yes");
        link(c, (1 << 11) | (2 << 8) | 3, obj(general, "general.obj.date.i"));
        link(c, (1 << 11) | (2 << 8) | 4, obj(general, "general.obj.time.o"));

        ConfigNode2 ui = sub(root, "sectionId.ui");
        ui.setParamValue("language", "de");
        ui.setParamValue("theme", "dark");
        ui.setParamValue("longPress", 1500);
        ui.setParamValue("gestures", Boolean.TRUE);
        ui.setParamValue("gestures.u", Boolean.TRUE);
        link(c, -7, obj(ui, "general.gestures.obj.u"));
        ConfigNode2 access = sub(ui, "sectionId.accessControl");
        access.setParamValue("level2Password", "2222");
        access.setParamValue("timersAccessLevel", "3");
        ConfigNode2 bgs = sub(ui, "sectionId.backgrounds");
        bgs.setParamValue("homePageBg", image("home.png", 40, 30));

        ConfigNode2 inputs = sub(root, "sectionId.inputs");
        inputs.setParamValue("input0", "pushbutton");
        inputs.setParamValue("input1", "switch");
        inputs.setParamValue("input2", "temp");
        ConfigNode2 in0 = (ConfigNode2) inputs.getChildAt(0);
        in0.setParamValue("shortPress.actType", "dimmer");
        in0.setParamValue("shortPress.dimmerOp", "dimDown");
        in0.setParamValue("shortPress.dimStep", "2");
        in0.setParamValue("longPress.actType", "binary");
        in0.setParamValue("longPress.binaryOp", "off");
        in0.setParamValue("pbLockObj", Boolean.TRUE);
        link(c, 100, obj(in0, "general.input.obj.shortPress"));
        ConfigNode2 in1 = (ConfigNode2) inputs.getChildAt(1);
        in1.setParamValue("switchOn", "toggle");
        in1.setParamValue("switchOff", "none");
        in1.setParamValue("reportInit", Boolean.TRUE);
        ConfigNode2 in2 = (ConfigNode2) inputs.getChildAt(2);
        in2.setParamValue("tempName", "Sala");
        in2.setParamValue("tempEnabled", Boolean.TRUE);
        in2.setParamValue("sendPeriod", 10);
        in2.setParamValue("alarmFn", "both");
        in2.setParamValue("alarmHi", 40);

        ConfigNode2 thermos = sub(root, "sectionId.roomThermostats");
        thermos.setParamValue("roomThermostats", "2");
        ConfigNode2 th0 = (ConfigNode2) thermos.getChildAt(0);
        th0.setParamValue("name", "Termo");
        th0.setParamValue("sensorType", "internal-ntc");
        th0.setParamValue("ntcChannel", t.findNtcByChannel("2"));
        th0.setParamValue("mModes", "hc");
        th0.setParamValue("mModeInitial", "c");
        th0.setParamValue("heating.params", "custom");
        th0.setParamValue("heating.pb", 6);
        th0.setParamValue("cooling.controlMethod", "2p");
        th0.setParamValue("cooling.hystUpper", 1.5);
        th0.setParamValue("cooling.stage2", "yes");
        th0.setParamValue("cooling.stage2.band", 3.0);
        link(c, 101, obj(th0, "general.roomThermostat.obj.activate"));

        // scenes before pages (buttons refer to them)
        ConfigNode2 scenes = sub(root, "sectionId.scenes");
        ConfigNode2 actor = t.addSection(sub(scenes, "sectionId.sceneObjs"));
        actor.setParamValue("name", "Luz");
        actor.setParamValue("dpt", "DPT5001");
        ConfigNode2 actor2 = t.addSection(sub(scenes, "sectionId.sceneObjs"));
        actor2.setParamValue("dpt", "DPT1");
        actor2.setParamValue("ignoreMemorize", Boolean.TRUE);
        ConfigNode2 scene = t.addSection(sub(scenes, "sectionId.sceneDefs"));
        scene.setParamValue("name", "Noche");
        ParameterScene def = (ParameterScene) scene.getParam("definition");
        def.setElementEnabled(0, true);
        def.setElementValue(0, 40);
        t.addSection(sub(scenes, "sectionId.sceneDefs"));
        scenes.setParamValue("startupScene", t.nextScene(1));
        scenes.setParamValue("remoteExecution", Boolean.TRUE);
        scenes.setParamValue("remoteMemorize", Boolean.TRUE);
        link(c, 102, obj(actor, "generic.obj.value"));

        ConfigNode2 pages = sub(root, "sectionId.pages");
        ConfigNode2 zone = t.addSection(pages);
        zone.setParamValue("name", "Planta");
        zone.setParamValue("zoneBg", image("zone.png", 30, 20));
        ConfigNode2 page = t.addSection(zone);
        page.setParamValue("name", "Salon");
        page.setParamValue("layout", "center");
        page.setParamValue("accessLevel", "2");
        page.setParamValue("component0", Boolean.TRUE);
        page.setParamValue("component2", Boolean.TRUE);
        page.setParamValue("component3", Boolean.TRUE);
        ConfigNode2 ind = (ConfigNode2) page.getChildAt(0);
        ind.setParamValue("subtype", "enum");
        ind.setParamValue("dpt", "DPT5010");
        ind.setParamValue("options", "3");
        ind.setParamValue("value2", 7);
        ind.setParamValue("text3", "tres");
        ind.setParamValue("fb_en", Boolean.TRUE);
        ind.setParamValue("textfb", "fb");
        link(c, 103, obj(ind, "generic.obj.value"));
        ((ConfigNode2) page.getChildAt(1)).setParamValue("type", "componentId.pushButton");
        ConfigNode2 btn = (ConfigNode2) page.getChildAt(1);
        btn.setParamValue("subtype", "numeric");
        btn.setParamValue("dpt", "DPT5001");
        btn.setParamValue("valueAction", "toggle");
        btn.setParamValue("valueA", 10);
        btn.setParamValue("valueB", 90);
        btn.setParamValue("attrib.variable.id.unidad", "%");
        ((ConfigNode2) page.getChildAt(2)).setParamValue("type", "componentId.lamp");
        ConfigNode2 lamp = (ConfigNode2) page.getChildAt(2);
        lamp.setParamValue("subtype", "rel+abs");
        lamp.setParamValue("status", "1byte");
        link(c, 104, obj(lamp, "lamp.obj.value"));
        ConfigNode2 page2 = t.addSection(zone);
        page2.setParamValue("component1", Boolean.TRUE);
        ((ConfigNode2) page2.getChildAt(0)).setParamValue("type", "componentId.pushButton");
        ConfigNode2 sbtn = (ConfigNode2) page2.getChildAt(0);
        sbtn.setParamValue("subtype", "scene");
        sbtn.setParamValue("scene", t.nextScene(0));
        sbtn.setParamValue("memorize", Boolean.TRUE);
        page2.setParamValue("component0", Boolean.TRUE);
        ((ConfigNode2) page2.getChildAt(0)).setParamValue("type", "componentId.pushButton");
        ConfigNode2 cbtn = (ConfigNode2) page2.getChildAt(0);
        cbtn.setParamValue("subtype", "choice");
        cbtn.setParamValue("dpt", "DPT4");
        cbtn.setParamValue("status", "option");
        cbtn.setParamValue("optionType", "text");
        cbtn.setParamValue("text1", "A");
        ConfigNode2 page3 = t.addSection(zone);
        String[][] comps = {{"componentId.indicator", "subtype", "numeric", "attrib.parameter.id.limite.superior", "80.5"},
            {"componentId.regulation", "dpt", "DPT5003", "attrib.variable.id.decimales", "1"},
            {"componentId.rotary", "attrib.parameter.id.texto.error.inferior", "low", "errorText", "err"},
            {"componentId.textKeypad", "dpt", "DPT4", "name", "Texto"},
            {"componentId.blind", "subtype", "absolute", "status", "1bit"},
            {"componentId.color", "objType", "3bytes", "hasWhiteCh", "true"},
            {"componentId.temperature", "initialValue", "22.5", "attrib.parameter.id.limite.inferior", "10.0"},
            {"componentId.indicator", "attrib.parameter.id.texto.on", "on", "attrib.parameter.id.icono.off", "icon3"}};
        for (int i = 0; i < comps.length; i++) {
            page3.setParamValue("component" + i, Boolean.TRUE);
            ((ConfigNode2) page3.getChildAt(i)).setParamValue("type", comps[i][0]);
            ConfigNode2 comp = (ConfigNode2) page3.getChildAt(i);
            for (int j = 1; j < comps[i].length; j += 2) {
                Object v = comp.getParamValue(comps[i][j]);
                String x = comps[i][j + 1];
                comp.setParamValue(comps[i][j], v instanceof Boolean ? (Object) Boolean.valueOf(x)
                        : v instanceof Number ? (Object) Double.valueOf(x) : x);
            }
        }
        ((ConfigNode2) page3.getChildAt(5)).setParamValue("auxButton", "toggle");
        t.addSection(pages);

        ConfigNode2 maps = sub(root, "sectionId.maps");
        ConfigNode2 map = t.addSection(maps);
        map.setParamValue("name", "Plano");
        map.setParamValue("image", image("map.png", 50, 40));
        ConfigNode2 map2 = t.addSection(maps);
        ConfigNode2 area = t.addSection(map);
        area.setParamValue("name", "Cocina");
        List<Point> pts = ((EditablePolygon) area.getParamValue("polygon")).getPoints();
        pts.add(new Point(1, 2));
        pts.add(new Point(30, 2));
        pts.add(new Point(30, 25));
        area.setParamValue("target", map2);
        ConfigNode2 area2 = t.addSection(map);
        area2.setParamValue("target", zone);

        ConfigNode2 timers = sub(root, "sectionId.timers");
        ConfigNode2 timer = t.addSection(timers);
        timer.setParamValue("name", "Riego");
        timer.setParamValue("dpt", "DPT5003");
        timer.setParamValue("namedActions", Boolean.TRUE);
        timer.setParamValue("value1", 90);
        timer.setParamValue("text1", "medio");
        timer.setParamValue("attrib.parameter.id.habilitar.canal", Boolean.TRUE);
        ConfigNode2 timer2 = t.addSection(timers);
        timer2.setParamValue("dpt", "DPT10");

        ConfigNode2 security = sub(root, "sectionId.security");
        ConfigNode2 alarm = t.addSection(sub(security, "sectionId.alarms"));
        alarm.setParamValue("text", "Fuego");
        alarm.setParamValue("sound", Boolean.TRUE);
        alarm.setParamValue("polarity", "0");
        alarm.setParamValue("externalAck", "1");
        ConfigNode2 psim = sub(security, "sectionId.psim");
        psim.setParamValue("runningObjs", Boolean.TRUE);
        ConfigNode2 psimObj = t.addSection(sub(psim, "sectionId.psimObjs"));
        psimObj.setParamValue("size", "1byte");
        psimObj.setParamValue("psimObj.schedule", "night");

        ConfigNode2 logic = sub(root, "sectionId.logic");
        ConfigNode2 gate = t.addSection(sub(logic, "sectionId.logicGates"));
        gate.setParamValue("op", "xor");
        gate.setParamValue("inputs", 3);
        gate.setParamValue("selectiveTrigger", Boolean.TRUE);
        gate.setParamValue("trigger2", "0");
        gate.setParamValue("filter", "1");
        gate.setParamValue("lockObj", Boolean.TRUE);
        gate.setParamValue("lockValue", "0");
        gate.setParamValue("sendOnUnlock", Boolean.TRUE);
        link(c, 105, obj(gate, "logicFunction.obj.input2"));
        ConfigNode2 mux = t.addSection(sub(logic, "sectionId.multiplexers"));
        mux.setParamValue("op", "demux4");
        mux.setParamValue("dpt", "DPT5010");
        mux.setParamValue("sendOnControl", Boolean.TRUE);
        ConfigNode2 delayer = t.addSection(sub(logic, "sectionId.delayers"));
        delayer.setParamValue("base", "60000");
        delayer.setParamValue("factor", 12);
        delayer.setParamValue("newEvent", "cancel");
        ConfigNode2 comp = t.addSection(sub(logic, "sectionId.comparators"));
        comp.setParamValue("op", "ge");
        comp.setParamValue("dpt", "DPT5001");
        comp.setParamValue("valueB", 0);
        comp.setParamValue("hysteresis", 2.5);
        comp.setParamValue("actionFalse", "none");
        ConfigNode2 conv = t.addSection(sub(logic, "sectionId.converters"));
        conv.setParamValue("dpt", "DPT5003");
        conv.setParamValue("value1", 180);
        ConfigNode2 conv2 = t.addSection(sub(logic, "sectionId.converters"));
        conv2.setParamValue("type", "numeric");
        conv2.setParamValue("fromDpt", "DPT5001");
        conv2.setParamValue("dpt", "DPT5010");
        ConfigNode2 arith = t.addSection(sub(logic, "sectionId.arithmeticFuncs"));
        arith.setParamValue("op", "max");
        arith.setParamValue("dpt", "DPT5010");
        arith.setParamValue("selectiveTrigger", Boolean.TRUE);
        arith.setParamValue("trigger1", "0");

        ConfigNode2 email = sub(root, "sectionId.email");
        email.setParamValue("smtpHost", "127.0.0.1");
        email.setParamValue("smtpPort", 2525);
        email.setParamValue("smtpEncryption", "starttls");
        email.setParamValue("smtpAuth", Boolean.TRUE);
        email.setParamValue("smtpUsername", "u");
        email.setParamValue("smtpPassword", "p");
        email.setParamValue("emailFrom", "a@b.es");
        email.setParamValue("emailTo", "c@d.es");
        ConfigNode2 note = t.addSection(sub(email, "sectionId.emailNotifications"));
        note.setParamValue("dpt", "DPT1");
        note.setParamValue("trigger", "1");
        note.setParamValue("subj", "Alarma \u00f1");
        note.setParamValue("text", "Hola\nmundo");

        ConfigNode2 gsm = sub(root, "sectionId.gsm");
        gsm.setParamValue("enabled", Boolean.TRUE);
        gsm.setParamValue("countryCode", "+34");
        gsm.setParamValue("trunkPrefix", "0");
        ConfigNode2 gsmActions = sub(gsm, "sectionId.gsmActions");
        ConfigNode2 gact = t.addSection(gsmActions);
        gact.setParamValue("dpt", "DPT5001");
        gact.setParamValue("defaultValue", 25);
        ConfigNode2 gact2 = t.addSection(gsmActions);
        gact2.setParamValue("dpt", "DPT16");
        gact2.setParamValue("defaultValue", "abc");
        gsmActions.setParamValue("callAction", t.getGsmAction(2));
        ConfigNode2 gnote = t.addSection(sub(gsm, "sectionId.gsmNotifications"));
        gnote.setParamValue("dpt", "DPT5010");
        gnote.setParamValue("trigger", "any");
        gnote.setParamValue("text", "sms");

        ConfigNode2 cameras = sub(root, "sectionId.cameras");
        ConfigNode2 cam = t.addSection(cameras);
        cam.setParamValue("name", "Puerta");
        cam.setParamValue("model-generic", "rtsp-h264");
        cam.setParamValue("path", "/live");
        cam.setParamValue("ipAddress", "127.0.0.1");
        cam.setParamValue("rtspPort", 8554);
        ConfigNode2 cam2 = t.addSection(cameras);
        cam2.setParamValue("httpPort", 81);

        ConfigNode2 door = sub(root, "sectionId.doorPhone");
        door.setParamValue("type", "generic");
        door.setParamValue("doorBell", Boolean.TRUE);
        ConfigNode2 st = t.addSection(door);
        st.setParamValue("sipUser", "101");
        st.setParamValue("camera", "external");
        st.setParamValue("cameraRef", t.getCamera(1));
        st.setParamValue("doorActions", "http");
        st.setParamValue("action1Path", "/open");
        st.setParamValue("ipAddress", "127.0.0.1");
        st.setParamValue("doorPhoneEvents", Boolean.TRUE);
        ConfigNode2 st2 = t.addSection(door);
        st2.setParamValue("stationType", "audio");
        st2.setParamValue("streamType", "rtsp-h264");
        st2.setParamValue("rtspPort", 555);
        st2.setParamValue("extraButton", "action2");
        st2.setParamValue("action2Dtmf", "#9");
    }

    static String value(Object v) {
        if (v instanceof BackgroundImage) {
            BackgroundImage b = (BackgroundImage) v;
            return "img " + b.getImage().getWidth() + "x" + b.getImage().getHeight() + " " + b.getSize();
        }
        if (v instanceof ConfigNode2) {
            ConfigNode2 n = (ConfigNode2) v;
            return n.getKey() + "#" + n.getPosition();
        }
        if (v instanceof EditablePolygon) {
            return ((EditablePolygon) v).getPoints().toString();
        }
        return v == null ? "null" : (v instanceof Number ? "Number" : v.getClass().getSimpleName()) + ":" + v;
    }

    static void dump(ConfigNode2 n, String path, StringBuilder sb) {
        if (n instanceof CommObject) {
            CommObject o = (CommObject) n;
            sb.append(path).append(" obj ").append(o.getFlags()).append(' ').append(links(o)).append('\n');
            return;
        }
        for (Object p : n.getParams()) {
            Parameter param = (Parameter) p;
            if (!param.isVisible()) {
                continue;
            }
            String v;
            if (param instanceof ParameterScene) {
                ParameterScene s = (ParameterScene) param;
                StringBuilder x = new StringBuilder();
                for (int i = 0; i < s.getCount(); i++) {
                    x.append(s.getId(i)).append(s.isUsed(i) ? "+" : "-").append(s.getValue(i)).append(' ');
                }
                v = x.toString();
            } else {
                v = value(param.getValue());
            }
            sb.append(path).append(' ').append(param.getName()).append('=').append(v).append('\n');
        }
        int i = 0;
        for (Enumeration e = n.children(); e.hasMoreElements();) {
            ConfigNode2 c = (ConfigNode2) e.nextElement();
            dump(c, path + "/" + c.getKey().replace("sectionId.", "") + (c instanceof CommObject ? "" : "[" + i++ + "]"), sb);
        }
    }

    static String dump(MainController c) {
        StringBuilder sb = new StringBuilder();
        dump(c.getProject().getRoot(), "", sb);
        sb.append(addresses(c)).append('\n');
        return sb.toString();
    }

    /** The addresses linked to an object. */
    static String links(CommObject o) {
        StringBuilder a = new StringBuilder();
        for (AddressNode an : o.getAddresses()) {
            a.append(an.getFormattedAddress()).append(' ');
        }
        return a.toString();
    }

    /** The address list as the project file holds it. */
    static List<String> addresses(MainController c) {
        List<String> out = new ArrayList<>();
        for (Object q : c.getAddressBook().getLeafNodes()) {
            out.add(((AddressQuery) q).toLine());
        }
        return out;
    }

}
