/*
 * Turns a project tree of SectionNode sections into JSON text, either the whole project through
 * writeEntry or a single node through writeNode. Both entry points build the document in a fresh
 * JsonBuilder and walk the tree through the private write helpers. Only after the builder is
 * complete do they send its text, in one call, to the Writer given to the constructor, so a
 * failure writes nothing. Helpers read parameters through getString, getInt, getDouble, getBoolean
 * and getDpt, which reject null values, and describe comm objects through the writeCommObj family.
 * The pendingKey field names the first object a helper opens; writeNode sets it and consumeKey
 * clears it after one use.
 */
package app.logic;

import json.JsonBuilder;
import app.model.CommObject;
import app.model.FormatVersion;
import app.model.SectionNode;
import app.model.AddressNode;
import app.model.DptTable;
import app.format.TelegramField;
import app.polygon.EditablePolygon;
import net.pelraro.StringUtil;
import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import image.BackgroundImage;
import image.DebugStreams;
import image.IndentingWriter;
import image.ResourceRegistry;
import image.TextEncoder;

import java.awt.Point;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the destination Writer and resource registry for its lifetime; a new builder is made for
 * each call, and pendingKey is the only state carried between helper calls.
 */
final class ProjectWriter implements ConfigWriter {

	private final Writer out;
	private final ResourceRegistry resources;
	/**
	 * Name under which the next beginObject(consumeKey()) opens its object. A null value makes the
	 * object anonymous, as array elements need. It is set to "data" by writeNode and cleared after
	 * one read, so only the outermost node object gets the name.
	 */
	private String pendingKey;

	ProjectWriter(Writer out, ResourceRegistry resources) {

		// In debug mode the destination is wrapped before it is stored, so every later write goes
		// through DebugStreams.
		if (ConfigFormat.debug) {
			out = DebugStreams.wrap(out);
		}
		this.out = out;
		this.resources = resources;
	}

	private static JsonBuilder createBuilder() {
		// Debug mode uses the IndentingWriter builder; either builder is put in strict mode before
		// use.
		JsonBuilder out = ConfigFormat.debug ? new IndentingWriter() : new JsonBuilder();
		out.setStrict(true);
		return out;
	}

	@Override
	public final void writeEntry(SectionNode root, FormatVersion version) throws IOException {

		JsonBuilder out = createBuilder();

		try {
			// Reset at the start so objects opened inside the project's arrays stay anonymous,
			// even when an earlier writeNode call failed before its key was consumed.
			pendingKey = null;


            // The top-level fields are required: a missing name or platform raises
            // ConfigLoadException, which the catch below wraps in IOException.
            out.beginObject(null) .put("name", getString(root, "name"))
                .put("version", version.getVersion()).put("minFirmware", version.getMinFirmware())
				.put("platform", getString(root, "platform"));


			Map<String, SectionNode> map = root.getChildMap();
			// Sections are looked up by their id keys in the root's child map and used directly.
			SectionNode general = map.get("sectionId.general");

			out.beginObject("general")
				.put("startupReqDelay", getInt(general, "startupDelay"))
				.put("startupReqRate", getInt(general, "startupRate"))
				.put("sceneRate", getInt(general, "sceneRate"))
				.put("dateRate", getInt(general, "dateRate"))
				.put("timeRate", getInt(general, "timeRate"))
				.beginObject("webServer")
					.put("user", getString(general, "webUserLogin"))
					.put("pass", getString(general, "webUserPassword"))
					.put("port", getInt(general, "webServerPort"))
					.put("enabled", getBoolean(general, "webServerEnabled"))
					.endObject();

			// The objs block is opened only when general has named children; each of the four
			// objects inside it is still optional and is skipped when absent.
			if (general.hasNamedChildren()) {
				out.beginObject("objs");
				writeCommObjOptional(out, "dateOut", general, "general.obj.date.o");
				writeCommObjOptional(out, "timeOut", general, "general.obj.time.o");
				writeCommObjOptional(out, "dateIn", general, "general.obj.date.i");
				writeCommObjOptional(out, "timeIn", general, "general.obj.time.i");
				out.endObject();
			}

			out.endObject();


			SectionNode ui = map.get("sectionId.ui");

			out.beginObject("ui")
				.put("lang", getString(ui, "language"))
				.put("theme", getString(ui, "theme"))
				.put("pageNames", getString(ui, "pageNames"))
				.put("lptime", getInt(ui, "longPress"));

			// Access levels and backgrounds for system pages come from two subsections of the ui
			// section.
			SectionNode access = ui.getChildMap().get("sectionId.accessControl");
			SectionNode backgrounds = ui.getChildMap().get("sectionId.backgrounds");
			out.put("pincode1", getString(access, "level1Password"))
				.put("pincode2", getString(access, "level2Password"))
				.put("pincode3", getString(access, "level3Password"))
				.put("pincode4", getString(access, "level4Password"));

			out.beginObject("sysPages");
			// A system page is listed only when it has a nonzero access level or a background. A
			// page whose accessLevel or background id is null contributes nothing for that field.
			// For example, access 2 with no background gives {"access":2} under the page name.
			for (Page page : Page.values()) {
				int pageAccess = page.accessLevel == null ? 0 : getInt(access, page.accessLevel);
				BackgroundImage background = page.background == null ? null
						: (BackgroundImage) backgrounds.getParamValue(page.background);
				if (pageAccess != 0 || background != null) {
					out.beginObject(page.name);
					if (pageAccess != 0) {
						out.put("access", pageAccess);
					}
					if (background != null) {
						writeBackground(out, background);
					}
					out.endObject();
				}
			}
			out.endObject();

			// Gesture objects are written only when the gestures flag is true, and each
			// direction's object only if it is present.
			if (getBoolean(ui, "gestures")) {
				out.beginObject("objs");
				writeCommObjOptional(out, "u", ui, "general.gestures.obj.u");
				writeCommObjOptional(out, "d", ui, "general.gestures.obj.d");
				writeCommObjOptional(out, "l", ui, "general.gestures.obj.l");
				writeCommObjOptional(out, "r", ui, "general.gestures.obj.r");
				writeCommObjOptional(out, "m", ui, "general.gestures.obj.m");
				out.endObject();
			}

			out.endObject();


			SectionNode inputs = map.get("sectionId.inputs");
			// The inputs and thermostats arrays are left out entirely when their section has no
			// children.
			if (inputs.hasChildren()) {
				out.beginArray("inputs");
				for (SectionNode i : inputs.iterateChildren()) {
					writeInput(out, i);
				}
				out.endArray();
			}

			SectionNode thermostats = map.get("sectionId.roomThermostats");
			if (thermostats.hasChildren()) {
				out.beginArray("thermostats");
				for (SectionNode thermostat : thermostats.iterateChildren()) {
					writeThermostat(out, thermostat);
				}
				out.endArray();
			}


			SectionNode pages = map.get("sectionId.pages");
			// Unlike inputs, zones is always written, possibly as an empty array. Zone ids are raw
			// positions, and the map areas below reuse them for their zone links.
			out.beginArray("zones");
			for (SectionNode zone : pages.iterateChildren()) {

				out.beginObject(null)
					.put("id", zone.getPosition())
					.put("name", getString(zone, "name"));

				// writeBackground ignores a null image, so a zone without a background gets no
				// background object.
				writeBackground(out, (BackgroundImage) zone.getParamValue("zoneBg"));

				if (zone.hasChildren()) {
					out.beginArray("sections");
					for (SectionNode section : zone.iterateChildren()) {
						writePage(out, section);
					}
					out.endArray();
				}
				out.endObject();
			}
			out.endArray();


			SectionNode maps = map.get("sectionId.maps");
			if (maps.hasChildren()) {
				out.beginArray("maps");
				for (SectionNode m : maps.iterateChildren()) {
					out.beginObject(null)
						.put("id", m.getPosition())
						.put("name", getString(m, "name"));

					writeBackground(out, (BackgroundImage) m.getParamValue("image"));

					// Each area's outline becomes one string of x,y pairs joined by semicolons.
					// The points (10,20) and (30,40) give "10,20;30,40", and an empty polygon
					// gives an empty string.
					out.beginArray("areas");
					for (SectionNode area : m.iterateChildren()) {

						out.beginObject(null).put("name", getString(area, "name"));

						EditablePolygon polygon = (EditablePolygon) area.getParamValue("polygon");
						StringBuilder sb = new StringBuilder();
						String sep = "";
						for (Point point : polygon.getPoints()) {
							sb.append(sep).append(point.x).append(',').append(point.y);
							sep = ";";
						}
						out.put("polygon", sb.toString());

						// An area links to a map or a zone by raw position, matching the ids
						// written for maps and zones. A target with any other key, or no target,
						// adds no link.
						SectionNode target = (SectionNode) area.getParamValue("target");
						if (target != null) {
							if ("sectionId.map".equals(target.getKey())) {
								out.put("map", target.getPosition());
							} else if ("sectionId.zone".equals(target.getKey())) {
								out.put("zone", target.getPosition());
							}
						}

						out.endObject();
					}

					out.endArray();
					out.endObject();
				}
				out.endArray();
			}


			SectionNode scenes = map.get("sectionId.scenes");
			out.beginObject("scenes");
			boolean editable;
			// The assignment keeps editable for later use: it decides whether scene definitions
			// carry values and whether extSave is written. A false flag is left out.
			if (editable = getBoolean(scenes, "editable")) {
				out.put("editable", true);
			}

			SectionNode startupScene = (SectionNode) scenes.getParamValue("startupScene");
			// The startup scene is written zero-based, as position minus one, matching the ids
			// produced by writeSceneDef. The none entity means no startup scene.
			if (startupScene != null && !"entityType.none".equals(startupScene.getKey())) {
				out.put("startup", startupScene.getPosition() - 1);
			}

			Map<String, SectionNode> sceneMap = scenes.getChildMap();
			writeActors(out, sceneMap.get("sectionId.sceneObjs"));
			writeSceneDefs(out, sceneMap.get("sectionId.sceneDefs"), editable);

			// extSave is written only for non-editable scenes. The control object is required
			// here, and its absence raises ConfigLoadException.
			if (scenes.hasNamedChildren()) {
				if (!editable) {
					out.put("extSave", getBoolean(scenes, "remoteMemorize"));
				}

				out.beginObject("objs");
				writeCommObjByPath(out, "ctl", scenes, "scenes.obj.sceneControl");
				out.endObject();
			}
			out.endObject();

			writeTimers(out, map.get("sectionId.timers"));

			SectionNode security = map.get("sectionId.security");
			out.beginObject("security");
			Map<String, SectionNode> subsections = security.getChildMap();
			writeAlarms(out, subsections.get("sectionId.alarms"));
			writePsim(out, subsections.get("sectionId.psim"));
			out.endObject();

			// Logic, email and gsm always produce an object; the door phone, telephony and camera
			// writers may leave theirs out.
			writeLogic(out, map.get("sectionId.logic"));

			writeEmail(out, map.get("sectionId.email"));
			writeGsm(out, map.get("sectionId.gsm"));
			writeDoorPhone(out, map.get("sectionId.doorPhone"));
			writeTelephony(out, map.get("sectionId.telephony"));
			writeCameras(out, map.get("sectionId.cameras"));

			out.endObject();
		} catch (Exception ex) {
			// Because Exception is caught, runtime failures such as NumberFormatException from
			// parsing or ClassCastException from parameter casts also surface as this IOException.
			throw new IOException("Error writing project", ex);
		}

		// Reached only after the builder has finished, so the Writer receives either the complete
		// JSON text or nothing.
		this.out.write(out.toString());
	}

	@Override
	public final void writeNode(SectionNode node) throws IOException {

		JsonBuilder out = createBuilder();

		try {
			String type = node.getKey();
			out.beginObject(null);
            out.put("type", type);
			// The node's own object goes under "data" inside the wrapper. The dispatched writer
			// consumes this key with its first beginObject, and the nested objects it opens get
			// null again. For example, a page gives {"type":"sectionId.page","data":{...}}.
			pendingKey = "data";
			if ("sectionId.page".equals(type)) {
				writePage(out, node);
			} else if (type.startsWith("componentId.")) {
				// A control or scene actor written on its own has no slot, so -1 is used as its
				// id.
				writeControl(out, node, -1);
			} else if ("sectionId.input".equals(type)) {
				writeInput(out, node);
			} else if ("sectionId.roomThermostat".equals(type)) {
				writeThermostat(out, node);
			} else if ("sectionId.sceneObj".equals(type)) {
				writeActor(out, node, -1);
			} else if ("sectionId.timerChannel".equals(type)) {
				writeTimerChannel(out, node);
			} else if ("sectionId.alarm".equals(type)) {
				writeAlarm(out, node);
			} else if ("sectionId.psimObj".equals(type)) {
				writePsimObj(out, node);
			} else if ("sectionId.logicGate".equals(type)) {
				writeLogicGate(out, node);
			} else if ("sectionId.multiplexer".equals(type)) {
				writeMultiplexer(out, node);
			} else if ("sectionId.delayer".equals(type)) {
				writeDelayer(out, node);
			} else if ("sectionId.comparator".equals(type)) {
				writeComparator(out, node);
			} else if ("sectionId.converter".equals(type)) {
				writeConverter(out, node);
			} else if ("sectionId.arithmeticFunc".equals(type)) {
				writeArithmeticFunc(out, node);
			} else if ("sectionId.emailNotification".equals(type) || "sectionId.gsmNotification".equals(type)) {
				writeNotification(out, node);
			} else if ("sectionId.gsmAction".equals(type)) {
				writeGsmAction(out, node);
			} else {
				// This IOException is caught below and wrapped once more as "Error writing node".
				throw new IOException("Not implemented; type=" + type);
			}
			out.endObject();
		} catch (Exception ex) {
			throw new IOException("Error writing node", ex);
		}

		this.out.write(out.toString());
	}

	/**
	 * Returns the pending key and resets it, so the name is applied to at most one object.
	 */
	private String consumeKey() {
		String key = pendingKey;
		pendingKey = null;
		return key;
	}

	private void writePage(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("icon", getString(node, "icon"))
			.put("layout", getString(node, "layout"));

		// Access level 0 is the default and is left out of the output.
		int accessLevel = getInt(node, "accessLevel");
		if (accessLevel != 0) {
			out.put("access", getInt(node, "accessLevel"));
		}

		if (node.hasChildren()) {
			out.beginArray("controls");
			Iterator<SectionNode> iter = node.iterateChildren().iterator();
			// Pages have 8 control slots. The iterator advances only for slots whose componentN
			// flag is true, so children are matched in order to enabled slots. With component0 and
			// component3 enabled, the first child gets id 0 and the second id 3.
			for (int i = 0; i < 8; i++) {
				if (getBoolean(node, "component" + i)) {
					writeControl(out, iter.next(), i);
				}
			}
			out.endArray();
		}
		out.endObject();
	}

	private void writeControl(JsonBuilder out, SectionNode node, int position) throws ConfigLoadException {

		// The node key selects the control type; an unknown id aborts the whole write.
		ComponentType type = ComponentType.fromComponentId(node.getKey());
		if (type == null) {
			throw new ConfigLoadException("Unknown control type: " + node.getKey());
		}

		out.beginObject(consumeKey()).put("id", position).put("name", getString(node, "name"))
            .put("type", type.name);

		// A type not listed in this switch adds no fields beyond id, name and type.
		switch (type) {
			case INDICATOR:
				writeIndicator(out, node);
				break;

			case BUTTON:
				writePushButton(out, node);
				break;

			case REGULATION_BAR:
			case ROTARY:
			case KEYPAD:
				writeValueControl(out, node, true);
				break;

			case TEXT_KEYBOARD:
				writeValueControl(out, node, false);
				break;

			case DIMMER:
				writeDimmer(out, node);
				break;

			case SHUTTER:
				writeShutter(out, node);
				break;

			case COLOR:
				writeColor(out, node);
				break;

			case TEMPERATURE:
				writeTemperature(out, node);
				break;
		}
		out.endObject();
	}

	private void writeIndicator(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		String subtype = getString(node, "subtype");
        out.put("subtype", subtype);

		// Binary indicators use the fixed values 0 and 1 with off and on texts and icons. Other
		// subtypes carry a dpt: "misc" adds nothing more, and an unknown subtype is rejected.
		if ("binary".equals(subtype)) {
            out.put("status", getString(node, "status"));
			out.beginArray("enums");
			writeEnumEntry(out, node, "0", "attrib.parameter.id.texto.off", "attrib.parameter.id.icono.off");
			writeEnumEntry(out, node, "1", "attrib.parameter.id.texto.on", "attrib.parameter.id.icono.on");
			out.endArray();
		} else {

			int dpt = getDpt(node, "dpt");
            out.put("dpt", dpt);

			if ("enum".equals(subtype)) {
                out.put("status", getString(node, "status"));
				writeEnums(out, node, dpt);

				// The fallback object is written only when fb_en is true, and each of its members
				// only when it is visible and set.
				if ((Boolean) node.getParamValue("fb_en")) {
					out.beginObject("fallback");
					writeOptionalValue(out, "icon", node, "iconfb");
					writeOptionalValue(out, "text", node, "textfb");
					out.endObject();
				}

			} else if ("numeric".equals(subtype) || "bar".equals(subtype) || "dial".equals(subtype)) {
				writeNumericParams(out, node);
				// Overflow and underflow texts are skipped when they are hidden, null or empty.
				writeOptionalValueNot(out, "overflowText", node, "attrib.parameter.id.texto.error.superior", "");
				writeOptionalValueNot(out, "underflowText", node, "attrib.parameter.id.texto.error.inferior", "");

			} else if (!"misc".equals(subtype)) {
				throw new ConfigLoadException("Unknown indicator subtype: " + subtype);
			}
		}

		// Every indicator needs exactly one named comm object child, which writeCommObj checks.
		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();
	}

	private void writePushButton(JsonBuilder out, SectionNode node) throws ConfigLoadException {
		boolean writeObjs = true;
		String subtype = getString(node, "subtype");
        out.put("subtype", subtype);

		if ("binary".equals(subtype)) {
            out.put("function", getString(node, "binaryAction"));
            out.put("status", getString(node, "status"));
			out.beginArray("enums");
			writeEnumEntry(out, node, "0", "attrib.parameter.id.texto.off", "attrib.parameter.id.icono.off");
			writeEnumEntry(out, node, "1", "attrib.parameter.id.texto.on", "attrib.parameter.id.icono.on");
			out.endArray();
			writeOptionalValue(out, "text", node, "attrib.variable.value.texto");
			writeOptionalValue(out, "icon", node, "attrib.parameter.id.icono");

		} else if ("numeric".equals(subtype) || "misc".equals(subtype)) {

			int dpt = getDpt(node, "dpt");
            out.put("dpt", dpt);
			String valueAction = getString(node, "valueAction");
            out.put("function", valueAction);

			// A fixed action sends one formatted value. Any other action lists valueA and valueB
			// as enum entries, without texts or icons.
			if ("fixed".equals(valueAction)) {
                out.put("value", getFormattedValue(node, "value", dpt));
			} else {
				out.beginArray("enums");
				writeEnumEntry(out, node, getFormattedValue(node, "valueA", dpt), null, null);
				writeEnumEntry(out, node, getFormattedValue(node, "valueB", dpt), null, null);
				out.endArray();
			}
			String status = getString(node, "status");
			// A status of "value" is not written; any other status is.
			if (!"value".equals(status)) {
                out.put("status", status);
			}
			writeOptionalValue(out, "text", node, "attrib.variable.value.texto");
			writeOptionalValue(out, "icon", node, "attrib.parameter.id.icono");
			if ("numeric".equals(subtype)) {
				writeNumericParams(out, node);
			}

		} else if ("choice".equals(subtype)) {

			int dpt = getDpt(node, "dpt");
            out.put("dpt", dpt);

			writeEnums(out, node, dpt);

			String status = getString(node, "status");
			// An "option" status is replaced by the stored optionType value.
			if ("option".equals(status)) {
				status = getString(node, "optionType");
			}
            out.put("status", status);

			writeOptionalValue(out, "text", node, "attrib.variable.value.texto");
			writeOptionalValue(out, "icon", node, "attrib.parameter.id.icono");

		} else if ("scene".equals(subtype)) {
			// Scene buttons have no comm object. They refer to a scene by zero-based index, which
			// is omitted when no scene is selected.
			writeObjs = false;

			SectionNode scene = (SectionNode) node.getParamValue("scene");
			if (scene != null && !scene.getKey().equals("entityType.none")) {
				out.put("scene", scene.getPosition() - 1);
			}
            out.put("canLearn", getBoolean(node, "memorize"));
            out.put("sceneName", getBoolean(node, "showSceneName"));
            out.put("icon", getString(node, "attrib.parameter.id.icono"));

		} else {
			throw new ConfigLoadException("Unknown push button subtype: " + subtype);
		}

		if (writeObjs) {
			out.beginObject("objs");
			writeCommObj(out, "value", node);
			out.endObject();
		}
	}

	private void writeDimmer(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject("objs");

		// The switch object is required; every other dimmer object is written only if it is
		// present.
		writeCommObjByPath(out, "switch", node, "attrib.variable.value.conmutacion");
		writeCommObjOptional(out, "relDim", node, "lamp.obj.dim");
		writeCommObjOptional(out, "absDim", node, "lamp.obj.value");
		writeCommObjOptional(out, "status", node, "lamp.obj.switchStatus");
		writeCommObjOptional(out, "level", node, "lamp.obj.valueStatus");

		out.endObject();
	}

	private void writeShutter(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject("objs");

		// The move and step objects are required and abort the write when missing; the position
		// and status objects are optional.
		writeCommObjByPath(out, "move", node, "blind.obj.move");
		writeCommObjByPath(out, "step", node, "blind.obj.step");
		writeCommObjOptional(out, "position", node, "blind.obj.value");
		writeCommObjOptional(out, "openSt", node, "blind.obj.upStatus");
		writeCommObjOptional(out, "closedSt", node, "blind.obj.downStatus");
		writeCommObjOptional(out, "positionSt", node, "blind.obj.valueStatus");

		out.endObject();
	}

	private void writeColor(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		String auxButton = getString(node, "auxButton");
		// auxToggles is false for switchOff, true for toggle, and left out for any other auxButton
		// value.
		if ("switchOff".equals(auxButton)) {
			out.put("auxToggles", false);
		} else if ("toggle".equals(auxButton)) {
			out.put("auxToggles", true);
		}

		writeOptionalValue(out, "auxIcon", node, "auxButtonIcon");

		out.beginObject("objs");

		writeCommObjOptional(out, "r", node, "color.obj.rValue");
		writeCommObjOptional(out, "g", node, "color.obj.gValue");
		writeCommObjOptional(out, "b", node, "color.obj.bValue");
		writeCommObjOptional(out, "w", node, "color.obj.wValue");
		writeCommObjOptional(out, "rgb", node, "color.obj.rgbValue");
		writeCommObjOptional(out, "rgbw", node, "color.obj.rgbwValue");

		out.endObject();
	}

	private void writeTemperature(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		// All three temperature limits are required and are written as doubles.
		out.put("min", getDouble(node, "attrib.parameter.id.limite.inferior"))
            .put("max", getDouble(node, "attrib.parameter.id.limite.superior"))
            .put("initial", getDouble(node, "initialValue"));

		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();
	}

	private void writeValueControl(JsonBuilder out, SectionNode node, boolean numeric) throws ConfigLoadException {

		out.put("dpt", getDpt(node, "dpt"));
		// Numeric controls add number formatting, limits and three error texts; the text keyboard
		// writes only its dpt and its object.
		if (numeric) {
			writeNumericParams(out, node);
			writeOptionalValueNot(out, "overflowText", node, "attrib.parameter.id.texto.error.superior", "");
			writeOptionalValueNot(out, "underflowText", node, "attrib.parameter.id.texto.error.inferior", "");
			writeOptionalValueNot(out, "errorText", node, "errorText", "");
		}

		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();
	}

	private void writeInput(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		String type = getString(node, "type");

		out.beginObject(consumeKey())
			.put("id", getInt(node, "channel"))
			.put("type", type);

		// Any type other than pushbutton or switch is written as a temperature input.
		if ("pushbutton".equals(type)) {
			writePushButtonInput(out, node);
		} else if ("switch".equals(type)) {
			writeSwitchInput(out, node);
		} else {
			writeTemperatureInput(out, node);
		}

		out.endObject();
	}

	private void writePushButtonInput(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		writeInputAction(out, node, true);
		writeInputAction(out, node, false);
		// The stored long-press time is multiplied by 100 on output, so a value of 5 becomes 500.
		out.put("lptime", getInt(node, "longPressTime") * 100);

		out.beginObject("objs");
		writeCommObjOptional(out, "short", node, "general.input.obj.shortPress");
		writeCommObjOptional(out, "long", node, "general.input.obj.longPress");
		writeCommObjOptional(out, "lock", node, "general.input.obj.lock");
		out.endObject();
	}

	private void writeSwitchInput(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		// A switch edge action of "none" is left out; reportInit appears only when it is true.
		writeOptionalValueNot(out, "on", node, "switchOn", "none");
		writeOptionalValueNot(out, "off", node, "switchOff", "none");
		if (getBoolean(node, "reportInit")) {
			out.put("reportInit", true);
		}

		out.beginObject("objs");
		writeCommObjOptional(out, "on", node, "general.input.obj.switchOn");
		writeCommObjOptional(out, "off", node, "general.input.obj.switchOff");
		writeCommObjOptional(out, "lock", node, "general.input.obj.lock");
		out.endObject();
	}

	private void writeTemperatureInput(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.put("name", getString(node, "tempName"));

		// When tempEnabled is false, only the name is written. Otherwise the min overload of
		// writeOptionalInt omits a sendPeriod of 0 and a sendThresh of 1.
		if (getBoolean(node, "tempEnabled")) {
			writeOptionalInt(out, "sendPeriod", node, "sendPeriod", 0);
			writeOptionalInt(out, "sendThresh", node, "sendThresh", 1);
			writeOptionalInt(out, "alarmHi", node, "alarmHi");
			writeOptionalInt(out, "alarmLo", node, "alarmLo");
			writeOptionalValue(out, "errors", node, "tempErrors");

			out.beginObject("objs");
			writeCommObjByPath(out, "temp", node, "general.input.obj.temp");
			writeCommObjOptional(out, "error", node, "general.input.obj.temp.error");
			writeCommObjOptional(out, "alarm", node, "general.input.obj.temp.alarm");
			out.endObject();
		}
	}

	private static void writeInputAction(JsonBuilder out, SectionNode node, boolean shortPress) {

		String id = shortPress ? "shortPress." : "longPress.";

		// Reads the parameters for one press kind by prefixing ids with shortPress. or longPress.;
		// an action type of "none" writes nothing.
		Object type = node.getParamValue(id + "actType");
		if ("none".equals(type)) {
			return;
		}

		// The operation is taken from the first non-null of binaryOp, dimmerOp, shutterOp and
		// sceneOp, in that order.
		String function = (String) node.getParamValue(id + "binaryOp");
		if (function == null) {
			function = (String) node.getParamValue(id + "dimmerOp");
		}
		if (function == null) {
			function = (String) node.getParamValue(id + "shutterOp");
		}
		if (function == null) {
			function = (String) node.getParamValue(id + "sceneOp");
		}
		String dimStep = (String) node.getParamValue(id + "dimStep");
		SectionNode scene = (SectionNode) node.getParamValue(id + "scene");

		boolean sceneAction = "scene".equals(type);
		boolean sceneSelected = scene != null && !scene.getKey().equals("entityType.none");
		// A nested object is needed when a dim step is set, or when a scene action has a scene
		// selected. Otherwise the function is written as a plain string value under short or long.
		boolean writeMap = dimStep != null || (sceneAction && sceneSelected);

		// A scene action without a selected scene writes no function. With a scene but no
		// operation, it falls back to the first entry of DptTable.sceneOps.
		if (sceneAction) {
			if (!sceneSelected) {
				function = null;
			} else if (function == null) {
				function = DptTable.sceneOps[0];
			}
		}

		if (writeMap) {
			out.beginObject(shortPress ? "short" : "long");
			out.put("action", function);
			if (dimStep != null) {
				// dimStep is stored as text and parsed here, so "4" becomes 4, and non-numeric
				// text fails with NumberFormatException.
				out.put("dimStep", Integer.parseInt(dimStep));
			}
			if (scene != null) {
				// Scene indexes are zero-based: position minus one.
				out.put("scene", scene.getPosition() - 1);
			}
			out.endObject();
		} else {
			out.put(shortPress ? "short" : "long", function);
		}
	}

	private void writeThermostat(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey()).put("name", getString(node, "name"));

		// inputId is written only when a real channel, not the none entity, is selected.
		SectionNode ntc = (SectionNode) node.getParamValue("ntcChannel");
		if (ntc != null && !"entityType.none".equals(ntc.getKey())) {
			out.put("inputId", getInt(ntc, "channel"));
		}


		// mModes "h" allows only heating and "c" only cooling; any other value, null included,
		// allows both. The initial mode is written only when both are allowed.
		String mModes = (String) node.getParamValue("mModes");
		boolean h = !"c".equals(mModes);
		boolean c = !"h".equals(mModes);

		if (h && c) {
			out.put("mmodeInitial", getString(node, "mModeInitial"));
		}

		if (h) {
			writeThermostatMode(out, node, true);
		}
		if (c) {
			writeThermostatMode(out, node, false);
		}

		out.beginObject("objs");

		// The activation and setpoint objects are required; the mode and output objects are
		// optional.
		writeCommObjByPath(out, "on", node, "general.roomThermostat.obj.activate");
		writeCommObjByPath(out, "setpoint", node, "general.roomThermostat.obj.targetTemp");
		writeCommObjOptional(out, "extTemp", node, "general.roomThermostat.obj.remoteTemp");
		writeCommObjOptional(out, "modeH", node, "general.roomThermostat.obj.heatMode");
		writeCommObjOptional(out, "modeC", node, "general.roomThermostat.obj.coolMode");
		writeCommObjOptional(out, "modeHC", node, "general.roomThermostat.obj.hcMode");
		writeCommObjOptional(out, "outH", node, "general.roomThermostat.obj.heat");
		writeCommObjOptional(out, "outH_s2", node, "general.roomThermostat.obj.heat.stage2");
		writeCommObjOptional(out, "outC", node, "general.roomThermostat.obj.cool");
		writeCommObjOptional(out, "outC_s2", node, "general.roomThermostat.obj.cool.stage2");
		out.endObject();
		out.endObject();
	}

	private void writeThermostatMode(JsonBuilder out, SectionNode node, boolean heating) throws ConfigLoadException {

		// Heating and cooling share parameter names under the heating. or cooling. prefix and are
		// written to the objects "h" and "c".
		String id = heating ? "heating." : "cooling.";

		String method = getString(node, id + "controlMethod");
		out.beginObject(heating ? "h" : "c").put("method", method);

		// The pi method writes its output form, cycle time and parameter set, with pb and ti only
		// for custom parameters. Any other method writes the upper and lower hysteresis.
		if ("pi".equals(method)) {
			out.put("pwm", "pwm".equals(node.getParamValue(id + "outputType")))
				.put("cycleTime", getInt(node, id + "cycleTime"));

			String params = getString(node, id + "params");
			out.put("params", params);

			if ("custom".equals(params)) {
				out.put("pb", getInt(node, id + "pb"));
				out.put("ti", getInt(node, id + "ti"));
			}
		} else {
			out.put("hystU", getDouble(node, id + "hystUpper"));
			out.put("hystL", getDouble(node, id + "hystLower"));
		}

		// A resend interval of 0 is omitted, for both stages.
		int resend = getInt(node, id + "resend");
		if (resend != 0) {
			out.put("resend", resend);
		}

		// Stage 2 settings are written only when the stage2 parameter equals "yes".
		if ("yes".equals(node.getParamValue(id + "stage2"))) {
			out.put("band_s2", getDouble(node, id + "stage2.band"));

			int resend2 = getInt(node, id + "stage2.resend");
			if (resend2 != 0) {
				out.put("resend_s2", resend2);
			}
		}

		out.endObject();
	}

	private void writeActors(JsonBuilder out, SectionNode root) throws ConfigLoadException {

		if (!root.hasChildren()) {
			return;
		}

		out.beginArray("actors");
		// Actor ids count up from 0 in child order and are not taken from node positions.
		int idx = 0;
		for (SectionNode node : root.iterateChildren()) {
			writeActor(out, node, idx++);
		}
		out.endArray();
	}

	private void writeActor(JsonBuilder out, SectionNode node, int idx) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("id", idx)
			.put("name", getString(node, "name"))
			.put("dpt", getDpt(node, "dpt"))
			.put("save", !getBoolean(node, "ignoreMemorize"));

		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();

		out.endObject();
	}

	private void writeSceneDefs(JsonBuilder out, SectionNode root, boolean colored) throws ConfigLoadException {

		if (!root.hasChildren()) {
			return;
		}

		out.beginArray("defs");
		for (SectionNode node : root.iterateChildren()) {
			writeSceneDef(out, node, colored);
		}
		out.endArray();
	}

	private void writeSceneDef(JsonBuilder out, SectionNode node, boolean colored) throws ConfigLoadException {

		// Scene definition ids are zero-based, as position minus one, which the startup and
		// scene-button references also use.
		out.beginObject(null).put("id", node.getPosition() - 1).put("name", getString(node, "name"));

		ParameterScene ps = (ParameterScene) node.getParam("definition");

		int count = ps.getCount();
		if (count > 0) {
			// Entries are split by their used flag. The group matching entry 0 is written first,
			// and the other group only if some entry differs. With the flags used, unused, used,
			// "elems" holds entries 0 and 2 and then "unused" holds entry 1. If entry 0 is unused,
			// the order is reversed.
			boolean normal = ps.isUsed(0);
			writeSceneElems(out, ps, colored, normal);

			for (int i = 1; i < count; i++) {
				if (ps.isUsed(i) != normal) {
					writeSceneElems(out, ps, colored, !normal);
					break;
				}
			}
		}

		out.endObject();
	}

	private void writeSceneElems(JsonBuilder out, ParameterScene ps, boolean colored, boolean normal) throws ConfigLoadException {

		out.beginArray(normal ? "elems" :  "unused");

		int count = ps.getCount();
		for (int i = 0; i < count; i++) {
			if (ps.isUsed(i) == normal) {
				out.beginObject(null).put("id", ps.getId(i));
				// When scenes are editable (colored true), entries carry only their id. Otherwise
				// the editor type must be supported, and the value is written as text.
				if (!colored) {
					checkEditorType(ps.getEditorType(i));
					out.put("val", String.valueOf(ps.getValue(i)));
				}
				out.endObject();
			}
		}

		out.endArray();
	}

	private static void checkEditorType(int editorType) throws ConfigLoadException {

		// Only the listed editor types are allowed for scene values; any other type aborts the
		// write with ConfigLoadException.
		switch (editorType) {
			case TelegramField.BINARY:
			case TelegramField.PERCENT:
			case TelegramField.ANGLE:
			case TelegramField.COUNTER:
			case 11:
			case 12:
			case 13:
			case 14:
				break;

			default:
				throw new ConfigLoadException("Unsupported editor type for scene: " + editorType);
		}
	}

	private void writeTimers(JsonBuilder out, SectionNode root) throws ConfigLoadException {

		// Timers are left out entirely when there are no channels.
		if (root.hasChildren()) {
			out.beginObject("timers");
			out.beginArray("channels");

			for (SectionNode node : root.iterateChildren()) {
				writeTimerChannel(out, node);
			}

			out.endArray();
			out.endObject();
		}
	}

	private void writeTimerChannel(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		String type = getString(node, "mode");

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("type", type);

		// Only commObj mode carries a dpt. Named actions get an enum list, and any dpt other than
		// 1 gets numeric formatting.
		if ("commObj".equals(type)) {
			int dpt = getDpt(node, "dpt");
            out.put("dpt", dpt);
			if ((Boolean) node.getParamValue("namedActions")) {
				writeEnums(out, node, dpt);
			} else if (dpt != 1) { // Boolean
				writeNumericParams(out, node);
			}
		}

		out.beginObject("objs");
		// The value object is looked up under three ids, and absent ones are skipped by
		// writeCommObjOptional; the enable object is also optional.
		writeCommObjOptional(out, "value", node, "attrib.object.id.accionamiento");
		writeCommObjOptional(out, "value", node, "attrib.object.id.envio.valor.byte");
		writeCommObjOptional(out, "value", node, "attrib.object.id.envio.valor.bytes");
		writeCommObjOptional(out, "en", node, "attrib.object.id.habilitar.canal");
		out.endObject();

		out.endObject();
	}

	private void writeAlarms(JsonBuilder out, SectionNode root) throws ConfigLoadException {

		if (root.hasChildren()) {
			out.beginArray("alarms");

			for (SectionNode node : root.iterateChildren()) {
				writeAlarm(out, node);
			}

			out.endArray();
		}
	}

	private void writeAlarm(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("text", getString(node, "text"))
			.put("sound", getBoolean(node, "sound"))
			.put("trigger", getString(node, "polarity"))
			.put("manualAck", getBoolean(node, "manualAck"));
		// External acknowledge and acknowledge output settings are omitted when they are "none";
		// the trigger object is required.
		writeOptionalValueNot(out, "extAck", node, "externalAck", "none");
		writeOptionalValueNot(out, "ackOut", node, "sendOnAck", "none");

		out.beginObject("objs");
		writeCommObjByPath(out, "trigger", node, "alarm.obj.trigger");
		writeCommObjOptional(out, "ack", node, "alarm.obj.externalAck");
		writeCommObjOptional(out, "ackOut", node, "alarm.obj.ackOut");
		out.endObject();

		out.endObject();
	}

	private void writePsim(JsonBuilder out, SectionNode psim) throws ConfigLoadException {

		SectionNode root = psim.getChildMap().get("sectionId.psimObjs");
		// Nothing is written when there are neither actors nor named psim objects.
		if (!root.hasChildren() && !psim.hasNamedChildren()) {
			return;
		}

		out.beginObject("psim");

		if (root.hasChildren()) {
			out.beginArray("actors");
			for (SectionNode node : root.iterateChildren()) {
				writePsimObj(out, node);
			}
			out.endArray();
		}

		if (psim.hasNamedChildren()) {
			out.beginObject("objs");
			writeCommObjOptional(out, "activate", psim, "psim.obj.activate");
			writeCommObjOptional(out, "runningD", psim, "psim.obj.dayRunning");
			writeCommObjOptional(out, "runningN", psim, "psim.obj.nightRunning");
			out.endObject();
		}

		out.endObject();
	}

	private void writePsimObj(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("size", getString(node, "size"))
			.put("sched", getString(node, "psimObj.schedule"));

		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();

		out.endObject();
	}

	private void writeLogic(JsonBuilder out, SectionNode logic) throws ConfigLoadException {

		// The logic object is always written; each of its six arrays appears only when the
		// matching section has children.
		out.beginObject("logic");

		Map<String, SectionNode> map = logic.getChildMap();

		SectionNode gates = map.get("sectionId.logicGates");
		if (gates.hasChildren()) {
			out.beginArray("gates");
			for (SectionNode node : gates.iterateChildren()) {
				writeLogicGate(out, node);
			}
			out.endArray();
		}

		SectionNode muxes = map.get("sectionId.multiplexers");
		if (muxes.hasChildren()) {
			out.beginArray("muxes");
			for (SectionNode node : muxes.iterateChildren()) {
				writeMultiplexer(out, node);
			}
			out.endArray();
		}

		SectionNode delayers = map.get("sectionId.delayers");
		if (delayers.hasChildren()) {
			out.beginArray("delayers");
			for (SectionNode node : delayers.iterateChildren()) {
				writeDelayer(out, node);
			}
			out.endArray();
		}

		SectionNode comparators = map.get("sectionId.comparators");
		if (comparators.hasChildren()) {
			out.beginArray("comparators");
			for (SectionNode node : comparators.iterateChildren()) {
				writeComparator(out, node);
			}
			out.endArray();
		}

		SectionNode converters = map.get("sectionId.converters");
		if (converters.hasChildren()) {
			out.beginArray("converters");
			for (SectionNode node : converters.iterateChildren()) {
				writeConverter(out, node);
			}
			out.endArray();
		}

		SectionNode arithmeticFuncs = map.get("sectionId.arithmeticFuncs");
		if (arithmeticFuncs.hasChildren()) {
			out.beginArray("arithmetic");
			for (SectionNode node : arithmeticFuncs.iterateChildren()) {
				writeArithmeticFunc(out, node);
			}
			out.endArray();
		}

		out.endObject();
	}

	private void writeLogicGate(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("op", getString(node, "op"));

		// The stored number of inputs decides how many trigger bits writeSelectiveTriggers emits.
		int operands = getInt(node, "inputs");
		writeSelectiveTriggers(out, node, operands);

		if (getBoolean(node, "sendOnInput")) {
			out.put("sendOnInput", true);
		}
		writeOptionalValueNot(out, "filter", node, "filter", "none");

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIo(out, node, true, false);
		out.endObject();

		out.endObject();
	}

	private void writeMultiplexer(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("op", getString(node, "op"))
			.put("dpt", getDpt(node, "dpt"));
		// sendOnCtrl is written only when true. Multiplexer inputs, outputs and control inputs are
		// arrays collected by id prefix.
		if (getBoolean(node, "sendOnControl")) {
			out.put("sendOnCtrl", true);
		}

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIo(out, node, true, true);
		writeCommObjs(out, "ctrl", node, "mux.obj.control");
		out.endObject();

		out.endObject();
	}

	private void writeDelayer(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("dpt", getDpt(node, "dpt"))
			.put("delayBase", getInt(node, "base"))
			.put("delayFactor", getInt(node, "factor"));

		// cancelOnNext appears only when newEvent is "cancel".
		if ("cancel".equals(node.getParamValue("newEvent"))) {
			out.put("cancelOnNext", true);
		}

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIo(out, node, false, false);
		out.endObject();

		out.endObject();
	}

	private void writeComparator(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		int dpt = getDpt(node, "dpt");

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("op", getString(node, "op"))
			.put("dpt", dpt);

		// In "1o1c" mode the second operand is a fixed, formatted valueB. Otherwise both operands
		// are objects, and selective triggers for 2 inputs may be written.
		boolean hasCompareValue = "1o1c".equals(getString(node, "objs"));
		if (hasCompareValue) {
			out.put("valueB", getFormattedValue(node, "valueB", dpt));
		} else {
			writeSelectiveTriggers(out, node, 2);
		}
		if (getBoolean(node, "sendOnInput")) {
			out.put("sendOnInput", true);
		}

		// Hysteresis, threshold and the yes and no actions are optional; actions equal to "none"
		// are skipped.
		writeOptionalDouble(out, "hyst", node, "hysteresis");
		writeOptionalDouble(out, "thresh", node, "threshold");
		writeOptionalValueNot(out, "yes", node, "actionTrue", "none");
		writeOptionalValueNot(out, "no", node, "actionFalse", "none");

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIoNamed(out, node, "comparator.obj.input", true, false);
		out.endObject();

		out.endObject();
	}

	private void writeConverter(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		int dpt = getDpt(node, "dpt");

		out.beginObject(consumeKey()).put("name", getString(node, "name")).put("dpt", dpt);

		if ("numeric".equals(node.getParamValue("type"))) {
			out.put("fromDpt", getDpt(node, "fromDpt"));
		} else {
			out.put("value0", getFormattedValue(node, "value0", dpt));
			out.put("value1", getFormattedValue(node, "value1", dpt));
		}

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIo(out, node, false, false);
		out.endObject();

		out.endObject();
	}

	private void writeArithmeticFunc(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		int dpt = getDpt(node, "dpt");

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("op", getString(node, "op"))
			.put("dpt", dpt);

		boolean hasCompareValue = "1o1c".equals(getString(node, "objs"));
		if (hasCompareValue) {
			out.put("valueB", getFormattedValue(node, "valueB", dpt));
		} else {
			writeSelectiveTriggers(out, node, 2);
		}
		if (getBoolean(node, "sendOnInput")) {
			out.put("sendOnInput", true);
		}

		writeLock(out, node);

		out.beginObject("objs");
		writeLogicIoNamed(out, node, "arithmetic.obj.input", true, false);
		out.endObject();

		out.endObject();
	}

	// Writes one bit per input, the highest input number first
	private static void writeSelectiveTriggers(JsonBuilder builder, SectionNode node, int n) {
		if (n > 1 && (Boolean) node.getParamValue("selectiveTrigger")) {

			String s = "";
			// Triggers are written only for more than one input with selectiveTrigger on. With n=3
			// and trigger1="1", trigger2="0", trigger3="1", s grows as "1", "01", "101".
			for (int i = 1; i <= n; i++) {
				boolean bit = "1".equals(node.getParamValue("trigger" + i));
				s = (bit ? "1" : "0") + s;
			}
			builder.put("triggers", s);
		}
	}

	private void writeLock(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		// The lock value and sendOnUnlock are written only when lockObj is enabled.
		if (getBoolean(node, "lockObj")) {
			out.put("lockVal", getString(node, "lockValue"));
			out.put("sendOnUnlock", getBoolean(node, "sendOnUnlock"));
		}
	}

	private void writeLogicIo(JsonBuilder out, SectionNode node, boolean multipleIn, boolean multipleOut) throws ConfigLoadException {

		writeLogicIoNamed(out, node, "logicFunction.obj.input", multipleIn, multipleOut);
	}

	private void writeLogicIoNamed(JsonBuilder out, SectionNode node, String inIdAll, boolean multipleIn, boolean multipleOut) throws ConfigLoadException {

		// Multiple inputs or outputs become arrays of every object whose id starts with the
		// prefix; single ones are required and looked up by exact id. The lock object is always
		// optional.
		if (multipleIn) {
			writeCommObjs(out, "input", node, inIdAll);
		} else {
			writeCommObjByPath(out, "input", node, inIdAll);
		}

		if (multipleOut) {
			writeCommObjs(out, "output", node, "logicFunction.obj.output");
		} else {
			writeCommObjByPath(out, "output", node, "logicFunction.obj.output");
		}

		writeCommObjOptional(out, "lock", node, "logicFunction.obj.lock");
	}

	private void writeEmail(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject("email");

		// auth is captured inline so user and pass are added only when authentication is on.
		boolean auth;
		out.beginObject("smtp")
			.put("server", getString(node, "smtpHost"))
			.put("port", getInt(node, "smtpPort"))
			.put("encryption", getString(node, "smtpEncryption"))
			.put("auth", auth = getBoolean(node, "smtpAuth"));
		if (auth) {
			out.put("user", getString(node, "smtpUsername"));
			out.put("pass", getString(node, "smtpPassword"));
		}
		out.endObject();

		out.put("from", getString(node, "emailFrom"));
		// The recipient list is a one-element array holding the whole emailTo text as stored.
		out.beginArray("to").addValues(new String[]{getString(node, "emailTo")}).endArray();

		SectionNode notifications = node.getChildMap().get("sectionId.emailNotifications");
		if (notifications.hasChildren()) {
			out.beginArray("notifications");
			for (SectionNode notification : notifications.iterateChildren()) {
				writeNotification(out, notification);
			}
			out.endArray();
		}

		out.endObject();
	}

	private void writeGsm(JsonBuilder out, SectionNode gsm) throws ConfigLoadException {

		Map<String, SectionNode> map = gsm.getChildMap();
		SectionNode actions = map.get("sectionId.gsmActions");
		SectionNode notifications = map.get("sectionId.gsmNotifications");

		out.beginObject("gsm")
			.put("enabled", getBoolean(gsm, "enabled"))
			.put("countryCode", getString(gsm, "countryCode"))
			.put("trunkPrefix", getString(gsm, "trunkPrefix"));

		if (actions.hasChildren()) {
			// callAction is written as its raw position, without the minus one applied to scene
			// references.
			SectionNode callAction = (SectionNode) actions.getParamValue("callAction");
			if (callAction != null && !callAction.getKey().equals("entityType.none")) {
				out.put("callAction", callAction.getPosition());
			}
			out.beginArray("actions");
			for (SectionNode action : actions.iterateChildren()) {
				writeGsmAction(out, action);
			}
			out.endArray();
		}

		if (notifications.hasChildren()) {
			out.beginArray("notifications");
			for (SectionNode notification : notifications.iterateChildren()) {
				writeNotification(out, notification);
			}
			out.endArray();
		}

		out.endObject();
	}

	private void writeGsmAction(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		int dpt = getDpt(node, "dpt");

		out.beginObject(consumeKey())
			.put("name", getString(node, "name"))
			.put("dpt", dpt)
			.put("defval", getFormattedValue(node, "defaultValue", dpt));

		out.beginObject("objs");
		writeCommObj(out, "value", node);
		out.endObject();

		out.endObject();
	}

	private void writeNotification(JsonBuilder out, SectionNode notification) throws ConfigLoadException {

		// Shared by email and gsm notifications, and by writeNode for both notification types.
		out.beginObject(consumeKey())
			.put("name", getString(notification, "name"))
			.put("dpt", getDpt(notification, "dpt"))
			.put("cond", getString(notification, "trigger"))
			.put("text", getString(notification, "text"));

		// The optional subject passes through TextEncoder before it is written; a null subject is
		// left out.
		String subj = (String) notification.getParamValue("subj");
		if (subj != null) {
			out.put("subj", TextEncoder.encode(subj));
		}

		out.beginObject("objs");
		writeCommObj(out, "value", notification);
		out.endObject();

		out.endObject();
	}

	private void writeDoorPhone(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		// A null type means no door phone is configured, and nothing is written.
		String type = (String) node.getParamValue("type");
		if (type == null) {
			return;
		}

		out.beginObject("doorPhone").put("type", type);

		String restrictMode = null;
		boolean mixMode = false;
		// Collects the restrictVideo mode of every non-CommObject child. If all agree, one shared
		// boolean is written, true only for "ringing". If they differ, or the shared mode is
		// "oncall", each station writes its own mode instead. For example, "ringing" and "ringing"
		// give restrictVideo true, while "ringing" and "none" switch to per-station values.
		if (node.getNodeChildCount() > 0) {
			for (SectionNode child : node.iterateChildren()) {
				if (!(child instanceof CommObject)) {
					String restMode = (String) child.getParamValue("restrictVideo");
					if (restrictMode == null) {
						restrictMode = restMode;
						continue;
					}
					if (!restrictMode.equals(restMode)) {
						mixMode = true;
						break;
					}
				}
			}
		}
		if ("oncall".equals(restrictMode)) {
			mixMode = true;
		}
		if (!mixMode) {
			out.put("restrictVideo", "ringing".equals(restrictMode));
		}

		// Comm objects among the children are skipped; only station nodes are written.
		if (node.getNodeChildCount() > 0) {
			out.beginArray("doorStations");
			for (SectionNode child : node.iterateChildren()) {
				if (!(child instanceof CommObject)) {
					writeDoorStation(out, child, type, mixMode);
				}
			}
			out.endArray();
		}

		// The doorbell object is required when doorBell is on.
		if (getBoolean(node, "doorBell")) {
			out.beginObject("objs");
			writeCommObjByPath(out, "doorbell", node, "doorPhone.obj.doorBell");
			out.endObject();
		}

		out.endObject();
	}

	private void writeDoorStation(JsonBuilder out, SectionNode node, String type, boolean mixMode) throws ConfigLoadException {

		boolean helios = "2n-helios-ip-pro".equals(type);

		out.beginObject(null).put("name", getString(node, "name")).put("callerId", getString(node, "sipUser"));
		writeOptionalValue(out, "type", node, "stationType");
		writeOptionalValue(out, "behnkeSeries", node, "behnkeSeries");
		if (helios) {
			out.put("heliosPro", getBoolean(node, "heliosPro"));
		}

		SectionNode cameraRef = (SectionNode) node.getParamValue("cameraRef");
		// A linked camera, given by zero-based index, takes precedence over stream settings. For
		// the type that sets helios, the stream defaults to "http-mjpeg"; other types write path
		// and stream only if they are set.
		if (cameraRef != null && !"entityType.none".equals(cameraRef.getKey())) {
			out.put("camera", cameraRef.getPosition() - 1);
		} else if (helios) {
			writeValueOrDefault(out, "video", node, "streamTypeHelios", "http-mjpeg");
		} else {
			writeOptionalValue(out, "path", node, "videoPath");
			writeOptionalValue(out, "video", node, "streamType");
		}

		if (mixMode) {
			// A station writes its own restriction only in mixed mode, omitting "none".
			writeOptionalValueNot(out, "restrictVideo", node, "restrictVideo", "none");
		}

		writeOptionalValue(out, "actions", node, "doorActions");
		writeOptionalValue(out, "button2", node, "extraButton");

		writeOptionalValue(out, "action1", node, "action1Path");
		writeOptionalValue(out, "action2", node, "action2Path");
		writeOptionalValue(out, "dtmf1", node, "action1Dtmf");
		writeOptionalValue(out, "dtmf2", node, "action2Dtmf");
		writeOptionalValueNot(out, "dtmfMethod", node, "dtmfMethod", "info");

		// hasSeparateCamIp selects which address parameter feeds the "ip" field.
		String ip = ((Boolean) node.getParamValue("hasSeparateCamIp")) ? "camIpAddress" : "ipAddress";
		writeOptionalValue(out, "ip", node, ip);
		writeOptionalValue(out, "user", node, "username");
		writeOptionalValue(out, "pass", node, "password");

		writeOptionalInt(out, "httpPort", node, "httpPort");
		writeOptionalInt(out, "httpPort", node, "tcsHttpPort");
		writeOptionalInt(out, "rtspPort", node, "rtspPort");

		// When doorPhoneEvents is on, the incoming and inprogress objects are required and the
		// door objects optional.
		if ((Boolean) node.getParamValue("doorPhoneEvents")) {
			out.beginObject("objs");
			writeCommObjByPath(out, "incoming", node, "doorPhone.obj.incoming");
			writeCommObjByPath(out, "inprogress", node, "doorPhone.obj.inprogress");
			writeCommObjOptional(out, "door1", node, "doorPhone.obj.door1");
			writeCommObjOptional(out, "door2", node, "doorPhone.obj.door2");
			writeCommObjOptional(out, "openDoor1", node, "doorPhone.obj.openDoor1");
			writeCommObjOptional(out, "openDoor2", node, "doorPhone.obj.openDoor2");
			out.endObject();
		}

		out.endObject();
	}

	private void writeTelephony(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		if (node == null) {
			return;
		}

		String sipUser = (String) node.getParamValue("sipUser");

		// Telephony is written when sipUser is non-empty or the phonebook has entries; the
		// phonebook array then always appears, possibly empty.
		boolean include = !StringUtil.isEmpty(sipUser) || node.getChildCount() > 0;
		if (include) {
			out.beginObject("telephony").put("sipUser", sipUser);

			out.beginArray("phonebook");
			for (SectionNode entry : node.iterateChildren()) {
				writePhonebookEntry(out, entry);
			}
			out.endArray();

			out.endObject();
		}
	}

	private void writePhonebookEntry(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		out.beginObject(null)
				.put("name", getString(node, "name"))
				.put("callerId", getString(node, "callerId"))
				.put("addr", getString(node, "sipAddress"))
				.endObject();
	}

	private void writeCameras(JsonBuilder out, SectionNode root) throws ConfigLoadException {

		if (!root.hasChildren()) {
			return;
		}

		out.beginArray("cameras");
		for (SectionNode camera : root.iterateChildren()) {
			writeCamera(out, camera);
		}
		out.endArray();
	}

	private void writeCamera(JsonBuilder out, SectionNode camera) throws ConfigLoadException {

		out.beginObject(null)
				.put("name", getString(camera, "name"))
				.put("video", getString(camera, "model-generic"))
				.put("path", getString(camera, "path"))
				.put("ip", getString(camera, "ipAddress"))
				.put("user", getString(camera, "username"))
				.put("pass", getString(camera, "password"));

		// The protocol flag picks which port parameter is considered; the other is not written.
		if ((Boolean) camera.getParamValue("httpProtocol")) {
			writeOptionalInt(out, "httpPort", camera, "httpPort");
		} else {
			writeOptionalInt(out, "rtspPort", camera, "rtspPort");
		}

		out.endObject();
	}

	private void writeCommObj(JsonBuilder out, String target, SectionNode node) throws ConfigLoadException {

		// The node must have exactly one named child, which is taken as its CommObject; zero or
		// two children abort with ConfigLoadException.
		Map<String, SectionNode> childMap = node.getChildrenByName();

		int count = childMap.size();
		if (count != 1) {
			throw new ConfigLoadException("Expected one single comm object node, but found " + count);
		}

		SectionNode obj = childMap.values().iterator().next();
		writeCommObjEntry(out, target, (CommObject) obj);
	}

	private void writeCommObjByPath(JsonBuilder out, String target, SectionNode node, String id) throws ConfigLoadException {

		// Required lookup: unlike writeCommObjOptional, a missing object aborts the write.
		CommObject obj = node.getChild(id);
		if (obj == null) {
			throw new ConfigLoadException("Comm object not found: " + id);
		}
		writeCommObjEntry(out, target, obj);
	}

	private void writeCommObjOptional(JsonBuilder out, String target, SectionNode parent, String id) {

		// An absent object yields null, which writeCommObjEntry skips without output.
		writeCommObjEntry(out, target, parent.getChild(id));
	}

	private void writeCommObjs(JsonBuilder out, String target, SectionNode parent, String idPrefix) {

		// The array is always written, empty when no child id starts with the prefix; its elements
		// are anonymous.
		out.beginArray(target);
		for (CommObject obj : parent.findByPrefix(idPrefix)) {
			writeCommObjEntry(out, null, obj);
		}
		out.endArray();
	}

	private void writeCommObjEntry(JsonBuilder out, String target, CommObject obj) {

		// Each object records its data size and flags, plus addr only when it has addresses.
		if (obj != null) {
			out.beginObject(target)
				.put("size", obj.getDataSize().getSize())
				.put("flags", obj.getFlags());

			if (obj.hasAddresses()) {
				out.put("addr", commObjAddress(obj));
			}

			out.endObject();
		}
	}

	private static String commObjAddress(CommObject comm) {

		// Joins addresses with ";" and prefixes internal ones with "i"; a normal address A
		// followed by an internal B gives "A;iB".
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for (AddressNode address : comm.getAddresses()) {
			sb.append(sep);
			sep = ";";
			if (address.isInternal()) {
				sb.append("i");
			}
			sb.append(address.getEncodedAddress());
		}
		return sb.toString();
	}

	private void writeNumericParams(JsonBuilder out, SectionNode node) throws ConfigLoadException {

		// All four numeric settings are optional, and empty units are skipped.
		writeOptionalInt(out, "decimalPlaces", node, "attrib.variable.id.decimales");
		writeOptionalValueNot(out, "units", node, "attrib.variable.id.unidad", "");
		writeOptionalDouble(out, "min", node, "attrib.parameter.id.limite.inferior");
		writeOptionalDouble(out, "max", node, "attrib.parameter.id.limite.superior");
	}

	private void writeEnums(JsonBuilder out, SectionNode node, int dpt) throws ConfigLoadException {

		out.beginArray("enums");
		// dpt 1 has two fixed entries, 0 and 1, with off and on texts and icons. Other dpts read
		// the options count, so options=3 gives value1 to value3 with text1 to text3 and icon1 to
		// icon3.
		if (dpt == 1) {
			writeEnumEntry(out, node, "0", "textOff", "iconOff");
			writeEnumEntry(out, node, "1", "textOn", "iconOn");
		} else {
			int options = getInt(node, "options");
			for (int i = 1; i <= options; i++) {
				writeEnumEntry(out, node, getFormattedValue(node, "value" + i, dpt), "text" + i, "icon" + i);
			}
		}
		out.endArray();
	}

	private void writeEnumEntry(JsonBuilder out, SectionNode node, String value, String textId, String iconId) {

		// The value is always written; icon and text appear only when an id is given and the
		// parameter is visible and set.
		out.beginObject(null);
		out.put("value", value);
		if (iconId != null) {
			writeOptionalValue(out, "icon", node, iconId);
		}
		if (textId != null) {
			writeOptionalValue(out, "text", node, textId);
		}
		out.endObject();
	}

	private void writeBackground(JsonBuilder out, BackgroundImage background) {

		if (background != null) {
			// The background is referred to by the name the resource registry returns for it,
			// along with its image width and height.
			String name = resources.nameFor(background);
            out.beginObject("background").put("name", name).put("w", background.getImage().getWidth()).put("h", background.getImage().getHeight()).endObject();
		}
	}

	private void writeOptionalInt(JsonBuilder out, String target, SectionNode node, String id) throws ConfigLoadException {

		Parameter param = node.getParam(id);
		// A hidden or missing parameter counts as unset and produces no output.
		if (param == null || !param.isVisible()) {
			return;
		}

		if (node.getParamValue(id) != null) {
			out.put(target, getInt(node, id));
		}
	}

	private void writeOptionalInt(JsonBuilder out, String target, SectionNode node, String id, int min) throws ConfigLoadException {

		Parameter param = node.getParam(id);
		if (param == null || !param.isVisible()) {
			return;
		}

		if (node.getParamValue(id) != null) {
			int value = getInt(node, id);
			// A value equal to min is omitted: with min 1, a stored 1 writes nothing and 2 writes
			// 2.
			if (value != min) {
				out.put(target, value);
			}
		}
	}

	private void writeOptionalDouble(JsonBuilder out, String target, SectionNode node, String id) throws ConfigLoadException {

		Parameter param = node.getParam(id);
		if (param == null || !param.isVisible()) {
			return;
		}

		if (node.getParamValue(id) != null) {
			out.put(target, getDouble(node, id));
		}
	}

	private void writeOptionalValue(JsonBuilder out, String target, SectionNode node, String id) {

		writeOptionalValueNot(out, target, node, id, null);
	}

	private static void writeOptionalValueNot(JsonBuilder out, String target, SectionNode node, String id, String unless) {

		Parameter param = node.getParam(id);
		if (param == null || !param.isVisible()) {
			return;
		}

		Object value = node.getParamValue(id);
		// A value equal to unless is skipped. With unless null, any non-null value is written
		// through toString.
		if (value != null && !value.equals(unless)) {
			out.put(target, value.toString());
		}
	}

	private static void writeValueOrDefault(JsonBuilder out, String target, SectionNode node, String id, String def) {

		Parameter param = node.getParam(id);
		if (param != null && param.isVisible()) {
			Object value = node.getParamValue(id);
			if (value != null) {
				out.put(target, value.toString());
				return;
			}
		}
		// The default is written when the parameter is missing, hidden or null.
		out.put(target, def);
	}

	private static boolean getBoolean(SectionNode node, String paramId) throws ConfigLoadException {

		// Only real Boolean values are accepted; null or any other type aborts with
		// ConfigLoadException.
		Object value = node.getParamValue(paramId);
		if (value == null) {
			throw new ConfigLoadException("Null value for node parameter " + paramId);
		} else if (value instanceof Boolean) {
			return (Boolean) value;
		} else {
			throw new ConfigLoadException("Can't convert value (" + paramId + "): " + value);
		}
	}

	private static int getInt(SectionNode node, String paramId) throws ConfigLoadException {

		Object value = node.getParamValue(paramId);
		if (value == null) {
			throw new ConfigLoadException("Null value for node parameter " + paramId);
		} else if (value instanceof Number) {
			// Numbers are truncated by intValue, so 2.7 becomes 2. Strings are parsed, so "12"
			// gives 12, and non-numeric text throws NumberFormatException.
			return ((Number) value).intValue();
		} else if (value instanceof String) {
			return Integer.parseInt((String) value);
		} else {
			throw new ConfigLoadException("Can't convert value (" + paramId + "): " + value);
		}
	}

	private static double getDouble(SectionNode node, String paramId) throws ConfigLoadException {

		Object value = node.getParamValue(paramId);
		if (value == null) {
			throw new ConfigLoadException("Null value for node parameter " + paramId);
		} else if (value instanceof Number) {
			// Strings are parsed as doubles, so "21.5" gives 21.5; other non-number types are
			// rejected.
			return ((Number) value).doubleValue();
		} else if (value instanceof String) {
			return Double.parseDouble((String) value);
		} else {
			throw new ConfigLoadException("Can't convert value (" + paramId + "): " + value);
		}
	}

	private static String getString(SectionNode node, String paramId) throws ConfigLoadException {

		Object value = node.getParamValue(paramId);
		if (value == null) {
			throw new ConfigLoadException("Null value for node parameter " + paramId);
		} else {
			// Any non-null value is accepted and converted with toString.
			return value.toString();
		}
	}

	private int getDpt(SectionNode node, String paramId) throws ConfigLoadException {

		String dpt = getString(node, paramId);
		// The stored dpt text is translated to its number through DptTable.dptIds.
		return DptTable.dptIds.get(dpt);
	}

	private String getFormattedValue(SectionNode node, String paramId, int dpt) throws ConfigLoadException {

		// dpts 10 and 11 are formatted with the shared DateFormats; every other dpt returns
		// getString's text and rejects null.
		switch (dpt) {
		case 10: // time
			return DateFormats.timeFormat.format(node.getParamValue(paramId));
		case 11: // date
			return DateFormats.dateFormat.format(node.getParamValue(paramId));
		default:
			return getString(node, paramId);
		}
	}
}
