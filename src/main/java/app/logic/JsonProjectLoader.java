/*
 * Fills an existing tree of SectionNode parameters and communication objects from a JSON project
 * document read from the stream given at construction. readFrom parses a whole project and walks a
 * fixed list of top-level sections. Each section goes to a loader that creates child sections
 * through the project, sets parameters by key and binds group addresses taken from the address
 * book. applyTo parses one exported node and picks its loader from the node's declared type. Small
 * doLoad helpers share one rule for required, defaulted and optional values. Background references
 * found along the way are gathered by name and returned by asMap.
 */
package app.logic;

import com.jalrerio.knxview.config.model.params.ParameterScene;
import com.jalrerio.knxview.config.model.params.ParameterSelect;
import com.jalrerio.knxview.config.model.params.Parameter;
import app.MainController;
import app.model.AddressNode;
import app.model.AddressTree;
import app.model.CommObject;
import app.model.FormatVersion;
import app.model.SectionNode;
import app.model.DptTable;
import app.model.SectionTree;
import app.polygon.EditablePolygon;
import image.DebugStreams;
import image.TextEncoder;
import net.pelraro.StringUtil;
import json.JsonObject;
import json.ElementCollection;
import json.JsonParser;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads project configuration from a specific JSON format.
 */
class JsonProjectLoader implements ConfigReader {
	/**
	 * Stream both readFrom and applyTo parse from; each call consumes it from its current
	 * position, so a second call on the same instance reads only what remains.
	 */
	private final InputStream input;
	/**
	 * Address book that parseAddress resolves "addr" entries against, creating group nodes on
	 * demand.
	 */
	private final AddressTree lookup;
	/**
	 * Project that creates new child sections and resolves cross references such as scenes, zones,
	 * cameras, NTC inputs and GSM actions.
	 */
	private final SectionTree factory;
	/**
	 * Background name mapped to a List of the Parameter objects that referenced it, filled by
	 * loadBackground and returned unchanged by asMap.
	 */
	private final Map backgroundZones;

	JsonProjectLoader(InputStream input, MainController controller) {
		// When debug mode is on, the stream is wrapped before being stored, so every later parse
		// reads through the wrapper.
		if (ConfigFormat.debug) {
			input = DebugStreams.wrap(input);
		}
		this.input = input;
		// The project and the address book are fetched once here; every loader below adds sections
		// and links addresses through these two references.
		this.factory = controller.getProject();
		this.lookup = controller.getAddressBook();
		this.backgroundZones = new HashMap(); // maps bg names to zone params
	}

	@Override
	public final void readFrom(SectionNode root)
		throws IOException {

		// IOExceptions pass through untouched, while any other failure, including
		// ConfigLoadException and runtime errors from missing JSON members, is wrapped in an
		// IOException with the cause kept.
		try {
			loadProjectFromJson(root);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Error reading project", e);
		}
	}

	@Override
	public final void applyTo(SectionNode node)
		throws IOException {

		// Same wrapping rule as readFrom: an IOException is rethrown as is, anything else becomes
		// IOException("Error reading node") carrying the cause.
		try {
			loadNodeFromJson(node);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Error reading node", e);
		}
	}

	@Override
	public final Map asMap() {
		return backgroundZones;
	}

	private void loadProjectFromJson(SectionNode root)
		throws Exception {

		// Top-level sections are looked up by fixed "sectionId.*" keys in the root's child map, so
		// the root must already hold those children before loading starts.
		JsonObject jroot = JsonParser.parse(input, false);
		Map sections = root.getChildMap();

		String version = jroot.getString("version");
		// isLaterVersion signals an unparsable version string with IllegalArgumentException, which
		// is turned into a ConfigDataException without a version; a parsable but newer version is
		// rejected with the version attached.
		try {
			if (FormatVersion.isLaterVersion(version)) {
				throw new ConfigDataException("Later version " + version, version);
			}
		} catch (IllegalArgumentException e) {
			throw new ConfigDataException("Bad version " + version, null);
		}

		loadRequiredText(jroot, "name", root, "name");
		loadRequiredText(jroot, "platform", root, "platform");

		JsonObject general = jroot.getObject("general");
		SectionNode section = (SectionNode) sections.get("sectionId.general");
		// Scalar general settings land on the general section; each of these keys is required, so
		// a missing one aborts the whole load.
		loadRequiredNumber(general, "startupReqDelay", section, "startupDelay");
		loadRequiredNumber(general, "startupReqRate", section, "startupRate");
		loadRequiredNumber(general, "sceneRate", section, "sceneRate");
		loadRequiredNumber(general, "dateRate", section, "dateRate");
		loadRequiredNumber(general, "timeRate", section, "timeRate");

		JsonObject webServer = general.getObject("webServer");
		loadRequiredText(webServer, "user", section, "webUserLogin");
		loadRequiredText(webServer, "pass", section, "webUserPassword");
		loadRequiredNumber(webServer, "port", section, "webServerPort");
		loadRequiredBoolean(webServer, "enabled", section, "webServerEnabled");

		// Date and time objects are optional as a group; the presence of the "dateIn" key alone
		// switches externalDateTime to "yes" before the inbound date and time objects are bound.
		JsonObject objs = general.getObject("objs");
		if (objs != null) {
			loadCommObjectOptional(objs.getObject("dateOut"), section, "general.obj.date.o");
			loadCommObjectOptional(objs.getObject("timeOut"), section, "general.obj.time.o");
			if (objs.containsKey("dateIn")) {
				section.setParamValue("externalDateTime", "yes");
				loadCommObjectOptional(objs.getObject("dateIn"), section, "general.obj.date.i");
				loadCommObjectOptional(objs.getObject("timeIn"), section, "general.obj.time.i");
			}
		}

		// Section loaders run in this fixed order. Zones come before maps, whose areas resolve
		// zone targets through the project. Inputs come before thermostats, which look up NTC
		// channels. Cameras come before the door phone, whose stations refer to cameras by index.
		loadSettings(jroot.getObject("ui"), (SectionNode) sections.get("sectionId.ui"));
		loadScenes(jroot.getObject("scenes"), (SectionNode) sections.get("sectionId.scenes"));
		loadInputs(jroot.getArray("inputs"), (SectionNode) sections.get("sectionId.inputs"));
		loadThermostats(jroot.getArray("thermostats"), (SectionNode) sections.get("sectionId.roomThermostats"));
		loadZones(jroot.getArray("zones"), (SectionNode) sections.get("sectionId.pages"));
		loadMaps(jroot.getArray("maps"), (SectionNode) sections.get("sectionId.maps"));
		loadTimers(jroot.getObject("timers"), (SectionNode) sections.get("sectionId.timers"));
		loadSecurity(jroot.getObject("security"), (SectionNode) sections.get("sectionId.security"));
		loadLogic(jroot.getObject("logic"), (SectionNode) sections.get("sectionId.logic"));
		loadEmail(jroot.getObject("email"), (SectionNode) sections.get("sectionId.email"));
		loadGsm(jroot.getObject("gsm"), (SectionNode) sections.get("sectionId.gsm"));
		loadCameras(jroot.getArray("cameras"), (SectionNode) sections.get("sectionId.cameras"));
		loadDoorPhone(jroot.getObject("doorPhone"), (SectionNode) sections.get("sectionId.doorPhone"));
		loadTelephony(jroot.getObject("telephony"), (SectionNode) sections.get("sectionId.telephony"));
	}

	/**
	 * Single-node import: the document holds a "type" string and a "data" object, and the target
	 * node already exists, so no sections are created here except what the chosen loader adds.
	 */
	private void loadNodeFromJson(SectionNode node) throws Exception {
		JsonObject jroot = JsonParser.parse(input, false);
		String type = jroot.getString("type");
		JsonObject jnode = jroot.getObject("data");

		// A null type fails on startsWith, and applyTo wraps that failure as an IOException;
		// unknown type strings reach the final else and throw.
		if ("sectionId.page".equals(type)) {
			loadPage(jnode, node);
		} else if (type.startsWith("componentId.")) {
			loadControl(jnode, node);
		} else if ("sectionId.input".equals(type)) {
			// Input nodes also carry their kind on the parent inputs section, under "input" plus
			// the node's channel value, the same key loadInputs uses.
			String id = (String) node.getParamValue("channel");
			loadRequiredText(jnode, "type", (SectionNode) node.getParent(), "input" + id);
			loadInput(jnode, node);
		} else if ("sectionId.roomThermostat".equals(type)) {
			loadThermostat(jnode, node);
		} else if ("sectionId.sceneObj".equals(type)) {
			loadSceneActor(jnode, node);
		} else if ("sectionId.timerChannel".equals(type)) {
			loadTimerChannel(jnode, node);
		} else if ("sectionId.alarm".equals(type)) {
			loadAlarm(jnode, node);
		} else if ("sectionId.psimObj".equals(type)) {
			loadPsimObject(jnode, node);
		} else if ("sectionId.logicGate".equals(type)) {
			loadLogicGate(jnode, node);
		} else if ("sectionId.multiplexer".equals(type)) {
			loadMultiplexer(jnode, node);
		} else if ("sectionId.delayer".equals(type)) {
			loadDelayer(jnode, node);
		} else if ("sectionId.comparator".equals(type)) {
			loadComparator(jnode, node);
		} else if ("sectionId.converter".equals(type)) {
			loadConverter(jnode, node);
		} else if ("sectionId.arithmeticFunc".equals(type)) {
			loadArithmeticFunc(jnode, node);
		} else if ("sectionId.emailNotification".equals(type) ||
			"sectionId.gsmNotification".equals(type)) {

			loadNotification(jnode, node);
		} else if ("sectionId.gsmAction".equals(type)) {
			loadGsmAction(jnode, node);
		} else {
			throw new IOException("Not implemented; type=" + type);
		}
	}

	/**
	 * Interface settings split over three nodes: language, theme and timing on the UI node, pin
	 * codes and system page access levels on the access control child, and system page backgrounds
	 * on the backgrounds child.
	 */
	private void loadSettings(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		Map sections = node.getChildMap();
		SectionNode code = (SectionNode) sections.get("sectionId.accessControl");
		SectionNode backgrounds = (SectionNode) sections.get("sectionId.backgrounds");

		loadRequiredText(object, "lang", node, "language");
		// Theme falls back to "light" when absent; all other keys here are required.
		loadTextWithDefault(object, "theme", node, "theme", "light");
		loadRequiredText(object, "pageNames", node, "pageNames");
		loadRequiredNumber(object, "lptime", node, "longPress");
		loadRequiredText(object, "pincode1", code, "level1Password");
		loadRequiredText(object, "pincode2", code, "level2Password");
		loadRequiredText(object, "pincode3", code, "level3Password");
		loadRequiredText(object, "pincode4", code, "level4Password");

		// Walks every Page constant rather than the JSON keys, so unknown page names in "sysPages"
		// are ignored and missing ones leave their parameters untouched; "sysPages" itself must be
		// present.
		JsonObject pages = object.getObject("sysPages");
		for (Page page : Page.values()) {
			JsonObject pageObject = pages.getObject(page.name);
			if (pageObject != null) {
				if (page.accessLevel != null) {
					loadOptionalNumber(pageObject, "access", code, page.accessLevel);
				}
				if (page.background != null) {
					loadBackground(pageObject, backgrounds, page.background);
				}
			}
		}

		// Any "objs" object turns gestures on; each direction key then enables its own flag and
		// binds its object, so an absent key leaves that direction as it was.
		JsonObject objs = object.getObject("objs");
		if (objs != null) {
			node.setParamValue("gestures", Boolean.TRUE);

			if (objs.containsKey("u")) {
				node.setParamValue("gestures.u", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("u"), node, "general.gestures.obj.u");
			}
			if (objs.containsKey("d")) {
				node.setParamValue("gestures.d", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("d"), node, "general.gestures.obj.d");
			}
			if (objs.containsKey("l")) {
				node.setParamValue("gestures.l", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("l"), node, "general.gestures.obj.l");
			}
			if (objs.containsKey("r")) {
				node.setParamValue("gestures.r", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("r"), node, "general.gestures.obj.r");
			}
			if (objs.containsKey("m")) {
				node.setParamValue("gestures.m", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("m"), node, "general.gestures.obj.m");
			}
		}
	}

	/**
	 * Each JSON zone becomes a new section, and each entry of its "sections" array becomes a page
	 * section created under that zone, in array order.
	 */
	private void loadZones(ElementCollection list, SectionNode node)
		throws ConfigLoadException {

		for (JsonObject jsonZone : iterable(list)) {
			SectionNode zone = factory.addSection(node);
			loadRequiredText(jsonZone, "name", zone, "name");
			loadBackground(jsonZone, zone, "zoneBg");

			ElementCollection pages = jsonZone.getArray("sections");
			for (JsonObject jsonPage : iterable(pages)) {
				SectionNode page = factory.addSection(zone);
				loadPage(jsonPage, page);
			}
		}
	}

	/**
	 * Turns off all eight component slots first, so only controls present in the JSON end up
	 * enabled.
	 */
	private void loadPage(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadRequiredText(object, "icon", node, "icon");
		loadRequiredText(object, "layout", node, "layout");
		loadRequiredNumber(object, "access", node, "accessLevel", 0);

		// Slots 0 to 7 are the only ones reset; a control id outside that range still sets its own
		// "component" flag.
		for (int i = 0; i < 8; i++) {
			node.setParamValue("component" + i, Boolean.FALSE);
		}

		// Controls are paired with children by position: the n-th JSON control goes to child n,
		// whatever its id, so the array order must match the order of the page's component
		// children.
		int comp = 0;
		ElementCollection controls = object.getArray("controls");
		for (JsonObject control : iterable(controls)) {
			int id = control.getInt("id");
			node.setParamValue("component" + id, Boolean.TRUE);
			loadControl(control, (SectionNode) node.getChildAt(comp++));
		}
	}

	private void loadControl(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// ComponentType.fromName returns null for unknown names, which is rejected here before its
		// componentId is read.
		String type = object.getString("type");
		if (ComponentType.fromName(type) == null) {
			throw new ConfigLoadException("Unknown control type: " + type);
		}

		// When the child's key differs from the requested component type, setting "type" on it may
		// replace the child, so the node is re-read from the same index of the parent and the rest
		// of the method works on that node.
		if (!ComponentType.fromName(type).componentId.equals(node.getKey())) {
			SectionNode parent = (SectionNode) node.getParent();
			int idx = parent.getIndex(node);
			node.setParamValue("type", ComponentType.fromName(type).componentId);
			node = (SectionNode) parent.getChildAt(idx);
		}
		loadRequiredText(object, "name", node, "name");

		// Types without a case here only receive their name.
		switch (ComponentType.fromName(type)) {
		case INDICATOR:
			loadIndicator(object, node);
			break;
		case BUTTON:
			loadButton(object, node);
			break;
		case REGULATION_BAR:
			loadValueControl(object, node, true);
			break;
		case ROTARY:
			loadValueControl(object, node, true);
			break;
		case KEYPAD:
			loadValueControl(object, node, true);
			break;
		case TEXT_KEYBOARD:
			loadValueControl(object, node, false);
			break;
		case DIMMER:
			loadDimmer(object, node);
			break;
		case SHUTTER:
			loadShutter(object, node);
			break;
		case COLOR:
			loadColor(object, node);
			break;
		case TEMPERATURE:
			loadTemperature(object, node);
			break;
		}
	}

	private void loadIndicator(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Binary indicators map each enum entry by value: "1" fills the on text and icon, any
		// other value the off pair; other subtypes first resolve the DPT, then load either enum
		// options or numeric limits.
		String subtype = object.getString("subtype");
		node.setParamValue("subtype", subtype);

		if ("binary".equals(subtype)) {
			loadRequiredText(object, "status", node, "status");
			for (JsonObject enum1 : iterable(object.getArray("enums"))) {
				if ("1".equals(enum1.getString("value"))) {
					loadEnumOption(enum1, node, 0, null, "attrib.parameter.id.texto.on", "attrib.parameter.id.icono.on");
				} else {
					loadEnumOption(enum1, node, 0, null, "attrib.parameter.id.texto.off", "attrib.parameter.id.icono.off");
				}
			}
		} else {
			int dpt = loadDpt(object, "dpt", node, "dpt");
			if ("enum".equals(subtype)) {
				loadRequiredText(object, "status", node, "status");
				loadEnumOptions(object.getArray("enums"), node, dpt);
				// A fallback object enables the fallback text and icon; without one, both
				// parameters are reloaded so earlier values do not linger.
				JsonObject fallback = object.getObject("fallback");
				node.setParamValue("fb_en", Boolean.valueOf(fallback != null));
				if (fallback != null) {
					loadEnumOption(fallback, node, 0, null, "textfb", "iconfb");
				} else {
					node.getParam("textfb").reloadValue();
					node.getParam("iconfb").reloadValue();
				}
			} else {
				loadNumericLimits(object, node);
				loadTextWithDefault(object, "overflowText", node, "attrib.parameter.id.texto.error.superior", "");
				loadTextWithDefault(object, "underflowText", node, "attrib.parameter.id.texto.error.inferior", "");
			}
		}

		// Every indicator subtype needs "objs" with a "value" object, bound to the node's single
		// communication object child.
		loadCommObject(object.getObject("objs").getObject("value"), node);
	}

	private void loadButton(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		String subtype = object.getString("subtype");
		node.setParamValue("subtype", subtype);

		if ("binary".equals(subtype)) {
			loadRequiredText(object, "function", node, "binaryAction");
			loadRequiredText(object, "status", node, "status");
			for (JsonObject enum1 : iterable(object.getArray("enums"))) {
				if ("1".equals(enum1.getString("value"))) {
					loadEnumOption(enum1, node, 0, null, "attrib.parameter.id.texto.on", "attrib.parameter.id.icono.on");
				} else {
					loadEnumOption(enum1, node, 0, null, "attrib.parameter.id.texto.off", "attrib.parameter.id.icono.off");
				}
			}
			loadOptionalText(object, "text", node, "attrib.variable.value.texto");
			loadOptionalText(object, "icon", node, "attrib.parameter.id.icono");
		} else if ("scene".equals(subtype)) {
			// The JSON scene number is handed to factory.nextScene and its result stored; with no
			// number the parameter is reloaded instead.
			Parameter param = node.getParam("scene");
			Number scene = object.getNumber("scene");
			if (scene != null) {
				param.setValue(factory.nextScene(scene.intValue()));
			} else {
				param.reloadValue();
			}
			loadRequiredBoolean(object, "canLearn", node, "memorize");
			loadRequiredBoolean(object, "sceneName", node, "showSceneName");
			loadOptionalText(object, "icon", node, "attrib.parameter.id.icono");
		} else {
			int dpt = loadDpt(object, "dpt", node, "dpt");
			boolean choice = "choice".equals(subtype);
			if (choice) {
				ElementCollection enums = object.getArray("enums");
				// The option type comes from the first enum entry alone: a non-empty icon there
				// makes every option icon based, otherwise all are text.
				String type = !StringUtil.isEmpty(enums.get(0).getString("icon")) ? "icon" : "text";
				node.setParamValue("optionType", type);
				loadEnumOptions(enums, node, dpt);
			} else {
				loadRequiredText(object, "function", node, "valueAction");
				ElementCollection enums = object.getArray("enums");
				// Two-state value buttons take valueA and valueB from the first two enum entries;
				// without enums a single "value" is read, converted by the DPT.
				if (enums != null) {
					loadEnumOption(enums.get(0), node, dpt, "valueA", null, null);
					loadEnumOption(enums.get(1), node, dpt, "valueB", null, null);
				} else {
					loadEnumOptionsValue(object, "value", dpt, node, "value");
				}
			}
			// Display mode precedence: a fixed text wins over a fixed icon, and only when neither
			// is given does the button show its option or value; numeric limits are read only in
			// that last case for the "numeric" subtype.
			if (object.hasValue("text")) {
				node.setParamValue("status", "fixedText");
				loadRequiredText(object, "text", node, "attrib.variable.value.texto");
			} else if (object.hasValue("icon")) {
				node.setParamValue("status", "fixedIcon");
				loadRequiredText(object, "icon", node, "attrib.parameter.id.icono");
			} else {
				node.setParamValue("status", choice ? "option" : "value");
				if ("numeric".equals(subtype)) {
					loadNumericLimits(object, node);
				}
			}
		}

		// Buttons may have no "objs", in which case the communication object is left as it is.
		JsonObject objs = object.getObject("objs");
		if (objs != null) {
			loadCommObject(objs.getObject("value"), node);
		}
	}

	/**
	 * Shared by bar, rotary, keypad and text keyboard controls; limits is false only for the text
	 * keyboard, which skips the numeric limits and error texts.
	 */
	private void loadValueControl(JsonObject object, SectionNode node, boolean limits)
		throws ConfigLoadException {

		loadDpt(object, "dpt", node, "dpt");
		if (limits) {
			loadNumericLimits(object, node);
			loadTextWithDefault(object, "overflowText", node, "attrib.parameter.id.texto.error.superior", "");
			loadTextWithDefault(object, "underflowText", node, "attrib.parameter.id.texto.error.inferior", "");
			loadTextWithDefault(object, "errorText", node, "errorText", "");
		}

		JsonObject objs = object.getObject("objs");
		loadCommObject(objs.getObject("value"), node);
	}

	private void loadDimmer(JsonObject object, SectionNode node) {
		JsonObject objs = object.getObject("objs");
		JsonObject relDim = objs.getObject("relDim");
		JsonObject absDim = objs.getObject("absDim");
		JsonObject status = objs.getObject("status");
		JsonObject statusval = objs.getObject("level");

		// Subtype follows which dimming objects are present: both relDim and absDim give
		// "rel+abs", absDim alone gives "absolute", and anything else, including neither, gives
		// "relative".
		String subtype = (relDim != null && absDim != null) ? "rel+abs"
			: absDim != null ? "absolute" : "relative";
		// A "level" object outranks "status": with both present the status type is "1byte", with
		// status alone "1bit", otherwise "none".
		String statusType = statusval != null ? "1byte"
			: status != null ? "1bit" : "none";

		node.setParamValue("subtype", subtype);
		node.setParamValue("status", statusType);
		loadCommObjectOptional(objs.getObject("switch"), node, "attrib.variable.value.conmutacion");
		loadCommObjectOptional(relDim, node, "lamp.obj.dim");
		loadCommObjectOptional(absDim, node, "lamp.obj.value");
		loadCommObjectOptional(status, node, "lamp.obj.switchStatus");
		loadCommObjectOptional(statusval, node, "lamp.obj.valueStatus");
	}

	private void loadShutter(JsonObject object, SectionNode node) {
		JsonObject objs = object.getObject("objs");
		JsonObject pos = objs.getObject("position");
		JsonObject status = objs.getObject("openSt");
		JsonObject closedSt = objs.getObject("closedSt");
		JsonObject posStatus = objs.getObject("positionSt");

		// A position object makes the shutter "absolute"; status type follows the same precedence
		// as the dimmer, with "positionSt" over "openSt".
		String subtype = (pos != null) ? "absolute" : "basic";
		String statusType = (posStatus != null) ? "1byte"
			: (status != null) ? "1bit" : "none";

		node.setParamValue("subtype", subtype);
		node.setParamValue("status", statusType);
		loadCommObjectOptional(objs.getObject("move"), node, "blind.obj.move");
		loadCommObjectOptional(objs.getObject("step"), node, "blind.obj.step");
		loadCommObjectOptional(pos, node, "blind.obj.value");
		loadCommObjectOptional(status, node, "blind.obj.upStatus");
		loadCommObjectOptional(closedSt, node, "blind.obj.downStatus");
		loadCommObjectOptional(posStatus, node, "blind.obj.valueStatus");
	}

	private void loadColor(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		JsonObject objs = object.getObject("objs");
		JsonObject rgbw = objs.getObject("rgbw");
		JsonObject rgb = objs.getObject("rgb");
		JsonObject w = objs.getObject("w");

		// Object layout precedence is rgbw, then rgb, then separate r, g and b objects; only the
		// last two look at a white channel, so "hasWhiteCh" is not set when rgbw is present.
		if (rgbw != null) {
			node.setParamValue("objType", "6bytes");
			loadCommObjectOptional(rgbw, node, "color.obj.rgbwValue");
		} else {
			if (rgb != null) {
				node.setParamValue("objType", "3bytes");
				loadCommObjectOptional(rgb, node, "color.obj.rgbValue");
			} else {
				node.setParamValue("objType", "separated");
				loadCommObjectOptional(objs.getObject("r"), node, "color.obj.rValue");
				loadCommObjectOptional(objs.getObject("g"), node, "color.obj.gValue");
				loadCommObjectOptional(objs.getObject("b"), node, "color.obj.bValue");
			}

			node.setParamValue("hasWhiteCh", Boolean.valueOf(w != null));
			if (w != null) {
				loadCommObjectOptional(w, node, "color.obj.wValue");
			}
		}

		String auxButton;
		// Auxiliary button: no "auxToggles" key gives "none", true gives "toggle", false gives
		// "switchOff".
		if (!object.hasKey("auxToggles")) {
			auxButton = "none";
		} else {
			auxButton = object.getBoolean("auxToggles") ? "toggle" : "switchOff";
		}
		node.setParamValue("auxButton", auxButton);
		loadOptionalText(object, "auxIcon", node, "auxButtonIcon");
	}

	private void loadTemperature(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Temperature controls need min, max and initial numbers; any missing one throws.
		loadRequiredNumberValue(object, "min", node, "attrib.parameter.id.limite.inferior");
		loadRequiredNumberValue(object, "max", node, "attrib.parameter.id.limite.superior");
		loadRequiredNumberValue(object, "initial", node, "initialValue");

		JsonObject objs = object.getObject("objs");
		loadCommObject(objs.getObject("value"), node);
	}

	/**
	 * Two passes over the same array: the first creates every map section, the second adds areas
	 * to them, so an area may target a map that appears later in the list.
	 */
	private void loadMaps(ElementCollection list, SectionNode node)
		throws ConfigLoadException {

		for (JsonObject object : iterable(list)) {
			SectionNode map = factory.addSection(node);
			loadRequiredText(object, "name", map, "name");
			loadBackground(object, map, "image");
		}

		int mapIndex = 0;
		for (JsonObject jsonMap : iterable(list)) {
			// The second pass finds each map by its index among the node's children, assuming the
			// maps section held no children before this load.
			SectionNode map = (SectionNode) node.getChildAt(mapIndex++);
			ElementCollection areas = jsonMap.getArray("areas");
			for (JsonObject jsonArea : iterable(areas)) {
				SectionNode area = factory.addSection(map);
				loadRequiredText(jsonArea, "name", area, "name");
				EditablePolygon p = (EditablePolygon) area.getParamValue("polygon");
				// Points are appended to the polygon's own point list, so the parameter is changed
				// in place rather than replaced.
				List points = p.getPoints();

				// The polygon string holds "x,y" pairs split by semicolons; "10,20;30,40" yields
				// points (10,20) and (30,40), and an entry without a comma or with a non-integer
				// throws.
				String pointText = jsonArea.getString("polygon");
				List points2 = new ArrayList();
				if (!StringUtil.isEmpty(pointText)) {
					for (String point : pointText.split(";")) {
						String[] xy = point.split(",");
						int x = Integer.parseInt(xy[0]);
						int y = Integer.parseInt(xy[1]);
						points2.add(new Point(x, y));
					}
				}
				points.addAll(points2);

				String section = "sectionId.map";
				// A "map" id takes precedence; only when it is absent is "zone" read, and with
				// neither the area gets no target.
				int mapId = jsonArea.getIntOrDefault("map", -1);
				if (mapId == -1) {
					section = "sectionId.zone";
					mapId = jsonArea.getIntOrDefault("zone", -1);
				}
				if (mapId != -1) {
					area.setParamValue("target", factory.findZone(section, mapId));
				}
			}
		}
	}

	private void loadInputs(ElementCollection list, SectionNode node)
		throws ConfigLoadException {

		// The child index counts every JSON entry, including skipped ones, so the n-th input
		// always goes to child n.
		int i = 0;
		for (JsonObject input : iterable(list)) {
			int id = input.getInt("id");
			String key = "input" + id;
			// Inputs whose "input" plus id parameter is null on the section are skipped entirely.
			if (node.getParamValue(key) != null) {
				loadRequiredText(input, "type", node, key);
				loadInput(input, (SectionNode) node.getChildAt(i));
			}
			i += 1;
		}
	}

	private void loadInput(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Any type other than "pushbutton" or "switch" is treated as a temperature input.
		String type = object.getString("type");
		if ("pushbutton".equals(type)) {
			loadPushButton(object, node);
		} else if ("switch".equals(type)) {
			loadSwitch(object, node);
		} else { // temperature
			loadTemperatureInput(object, node);
		}
	}

	private void loadPushButton(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadInputAction(object, node, true);
		loadInputAction(object, node, false);
		// The long-press time is stored in hundreds of milliseconds by integer division: 1500
		// becomes 15 and 1550 also becomes 15.
		node.setParamValue("longPressTime", Integer.valueOf(object.getInt("lptime") / 100));

		JsonObject objs = object.getObject("objs");
		JsonObject lock = objs.getObject("lock");
		// The lock flag follows the presence of a lock object, and the lock is bound only when
		// present; short and long press objects are bound either way.
		node.setParamValue("pbLockObj", Boolean.valueOf(lock != null));
		if (lock != null) {
			loadCommObjectOptional(lock, node, "general.input.obj.lock");
		}
		loadCommObjectOptional(objs.getObject("short"), node, "general.input.obj.shortPress");
		loadCommObjectOptional(objs.getObject("long"), node, "general.input.obj.longPress");
	}

	private void loadSwitch(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Missing on and off actions default to "none", and reportInit defaults to false.
		loadTextWithDefault(object, "on", node, "switchOn", "none");
		loadTextWithDefault(object, "off", node, "switchOff", "none");
		loadBooleanOption(object, "reportInit", node, "reportInit", false);

		JsonObject objs = object.getObject("objs");
		JsonObject lock = objs.getObject("lock");
		node.setParamValue("swLockObj", Boolean.valueOf(lock != null));
		if (lock != null) {
			loadCommObjectOptional(lock, node, "general.input.obj.lock");
		}
		loadCommObjectOptional(objs.getObject("on"), node, "general.input.obj.switchOn");
		loadCommObjectOptional(objs.getObject("off"), node, "general.input.obj.switchOff");
	}

	private void loadTemperatureInput(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "tempName");
		JsonObject objs = object.getObject("objs");
		// A missing "objs" or "temp" object disables the sensor, and none of the other temperature
		// settings are then read.
		JsonObject temp = (objs != null) ? objs.getObject("temp") : null;

		boolean tempEnabled = (temp != null);
		node.setParamValue("tempEnabled", Boolean.valueOf(tempEnabled));
		if (tempEnabled) {
			loadRequiredNumber(object, "sendPeriod", node, "sendPeriod", 0);
			loadRequiredNumber(object, "sendThresh", node, "sendThresh", 1);

			loadOptionalText(object, "errors", node, "tempErrors");
			// Integer.MIN_VALUE marks an absent alarm limit, so a limit of exactly that value
			// counts as unset.
			int unset = Integer.MIN_VALUE;
			int alarmHi = object.getIntOrDefault("alarmHi", unset);
			int alarmLo = object.getIntOrDefault("alarmLo", unset);

			boolean hiOn = (alarmHi != unset);
			boolean lowOn = (alarmLo != unset);
			// Alarm function from the limits given: both give "both", only hi gives "hi", only lo
			// gives "lo", none gives "off"; only the limits present are written.
			node.setParamValue("alarmFn", hiOn ? (lowOn ? "both" : "hi") : lowOn ? "lo" : "off");
			if (hiOn) {
				node.setParamValue("alarmHi", Integer.valueOf(alarmHi));
			}
			if (lowOn) {
				node.setParamValue("alarmLo", Integer.valueOf(alarmLo));
			}

			loadCommObjectOptional(temp, node, "general.input.obj.temp");
			loadCommObjectOptional(objs.getObject("error"), node, "general.input.obj.temp.error");
			loadCommObjectOptional(objs.getObject("alarm"), node, "general.input.obj.temp.alarm");
		}
	}

	private void loadInputAction(JsonObject object, SectionNode node, boolean shortPress)
		throws ConfigLoadException {

		// Short and long press use the same logic with different parameter prefixes and JSON keys.
		String prefix = shortPress ? "shortPress." : "longPress.";
		String key = shortPress ? "short" : "long";
		JsonObject sub = object.getObject(key);
		// An action is either a plain string under the key or an object whose "action" member
		// holds it; only the object form can carry dimStep or a scene number.
		String val = (sub != null) ? sub.getString("action") : object.getString(key);

		// The action name is matched against the binary, dimmer, shutter and scene lists in that
		// order; a name in none of them sets nothing, leaving the previous action type.
		if (val == null) {
			node.setParamValue(prefix + "actType", "none");
		} else if (isOneOf(val, DptTable.binaryOps)) {
			node.setParamValue(prefix + "actType", "binary");
			node.setParamValue(prefix + "binaryOp", val);
		} else if (isOneOf(val, DptTable.dimmerOps)) {
			node.setParamValue(prefix + "actType", "dimmer");
			node.setParamValue(prefix + "dimmerOp", val);
			if (sub != null) {
				loadRequiredNumber(sub, "dimStep", node, prefix + "dimStep");
			}
		} else if (isOneOf(val, DptTable.shutterOps)) {
			node.setParamValue(prefix + "actType", "shutter");
			node.setParamValue(prefix + "shutterOp", val);
		} else if (isOneOf(val, DptTable.sceneOps)) {
			node.setParamValue(prefix + "actType", "scene");
			node.setParamValue(prefix + "sceneOp", val);
			Parameter param = node.getParam(prefix + "scene");
			if (sub != null) {
				// In object form the "scene" number is required; a missing one fails on intValue.
				Number scene = sub.getNumber("scene");
				param.setValue(factory.nextScene(scene.intValue()));
			} else {
				param.reloadValue();
			}
		}
	}

	/**
	 * Linear search through the array; a null val returns false.
	 */
	private static boolean isOneOf(String val, String[] list) {
		return Arrays.asList(list).contains(val);
	}

	private void loadThermostats(ElementCollection list, SectionNode node)
		throws ConfigLoadException {

		// A missing thermostats array leaves the section untouched, including its count.
		if (list == null) {
			return;
		}
		// The count is stored as a string before the loop, which then reads children by index, so
		// the node needs at least as many children as the array has entries.
		node.setParamValue("roomThermostats", String.valueOf(list.size()));

		int i = 0;
		for (JsonObject object : iterable(list)) {
			SectionNode thermo = (SectionNode) node.getChildAt(i++);
			loadThermostat(object, thermo);
		}
	}

	private void loadThermostat(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		JsonObject objs = object.getObject("objs");
		// The presence of "modeHC" and "extTemp" keys selects the mode object layout and the
		// sensor type, whatever their values.
		boolean extOperModeHC = objs.containsKey("modeHC");
		boolean extTemp = objs.containsKey("extTemp");

		loadRequiredText(object, "name", node, "name");
		node.setParamValue("sensorType", extTemp ? "knx" : "internal-ntc");
		Parameter param = node.getParam("ntcChannel");
		// The NTC channel is read only when the parameter exists and is visible; an "inputId" is
		// resolved through the project, and a missing one reloads the parameter.
		if (param != null && param.isVisible()) {
			int channel = object.getIntOrDefault("inputId", -1);
			if (channel != -1) {
				param.setValue(factory.findNtcByChannel(String.valueOf(channel)));
			} else {
				param.reloadValue();
			}
		}

		JsonObject heating = object.getObject("h");
		JsonObject cooling = object.getObject("c");

		// Without heating and cooling blocks a default two-point setup is applied; with both, the
		// initial mode is required, and with one the mode list is that letter alone.
		if (heating == null && cooling == null) {
			loadDefaultThermostat(object, node);
		} else {
			if (heating != null && cooling != null) {
				node.setParamValue("mModes", "hc");
				loadRequiredText(object, "mmodeInitial", node, "mModeInitial");
			} else {
				node.setParamValue("mModes", (heating != null) ? "h" : "c");
			}

			if (heating != null) {
				loadThermostatMode(heating, node, "heating.");
			}
			if (cooling != null) {
				loadThermostatMode(cooling, node, "cooling.");
			}
		}
		node.setParamValue("mModeObjs", extOperModeHC ? "1bit_hc" : "1bit");

		loadCommObjectOptional(objs.getObject("on"), node, "general.roomThermostat.obj.activate");
		loadCommObjectOptional(objs.getObject("setpoint"), node, "general.roomThermostat.obj.targetTemp");
		loadCommObjectOptional(objs.getObject("extTemp"), node, "general.roomThermostat.obj.remoteTemp");
		loadCommObjectOptional(objs.getObject("modeH"), node, "general.roomThermostat.obj.heatMode");
		loadCommObjectOptional(objs.getObject("modeC"), node, "general.roomThermostat.obj.coolMode");
		loadCommObjectOptional(objs.getObject("modeHC"), node, "general.roomThermostat.obj.hcMode");
		loadCommObjectOptional(objs.getObject("outH"), node, "general.roomThermostat.obj.heat");
		loadCommObjectOptional(objs.getObject("outH_s2"), node, "general.roomThermostat.obj.heat.stage2");
		loadCommObjectOptional(objs.getObject("outC"), node, "general.roomThermostat.obj.cool");
		loadCommObjectOptional(objs.getObject("outC_s2"), node, "general.roomThermostat.obj.cool.stage2");
	}

	private void loadThermostatMode(JsonObject object, SectionNode node, String prefix)
		throws ConfigLoadException {

		// "pi" reads PWM or continuous output, cycle time and tuning; any other method is read as
		// two-point, with upper and lower hysteresis required.
		String method = object.getString("method");
		node.setParamValue(prefix + "controlMethod", method);

		if ("pi".equals(method)) {
			node.setParamValue(prefix + "outputType", object.getBoolean("pwm") ? "pwm" : "cont");
			loadRequiredNumber(object, "cycleTime", node, prefix + "cycleTime");
			loadRequiredText(object, "params", node, prefix + "params");
			loadOptionalNumber(object, "pb", node, prefix + "pb");
			loadOptionalNumber(object, "ti", node, prefix + "ti");
		} else { // 2p
			loadRequiredNumberValue(object, "hystU", node, prefix + "hystUpper");
			loadRequiredNumberValue(object, "hystL", node, prefix + "hystLower");
		}
		// Resend periods default to 0 when absent.
		loadRequiredNumber(object, "resend", node, prefix + "resend", 0);

		// A "band_s2" member turns on the second stage and requires its band; its resend defaults
		// to 0.
		if (object.get("band_s2") != null) {
			node.setParamValue(prefix + "stage2", "yes");
			loadRequiredNumberValue(object, "band_s2", node, prefix + "stage2.band");
			loadRequiredNumber(object, "resend_s2", node, prefix + "stage2.resend", 0);
		} else {
			node.setParamValue(prefix + "stage2", "no");
		}
	}

	/**
	 * Fallback when neither heating nor cooling is given: both modes become two-point with the
	 * same top-level hysteresis, resend 0, and cooling as the initial mode.
	 */
	private static void loadDefaultThermostat(JsonObject object, SectionNode node) {
		// Uses the top-level "hystU" and "hystL" members of the thermostat object.
		double hystU = object.getDouble("hystU");
		double hystL = object.getDouble("hystL");
		node.setParamValue("mModes", "hc");
		node.setParamValue("mModeInitial", "c");

		for (String mode : new String[] {"heating.", "cooling."}) {
			node.setParamValue(mode + "controlMethod", "2p");
			node.setParamValue(mode + "hystUpper", Double.valueOf(hystU));
			node.setParamValue(mode + "hystLower", Double.valueOf(hystL));
			node.setParamValue(mode + "resend", Integer.valueOf(0));
		}
	}

	private void loadScenes(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// A missing "scenes" object leaves the section untouched.
		if (object == null) {
			return;
		}

		boolean editable = object.getBoolean("editable");
		// "editable" true stores "sequences", false "snapshots"; the same flag later decides
		// whether extSave is read.
		node.setParamValue("model", editable ? "sequences" : "snapshots");

		Map sections = node.getChildMap();
		SectionNode sceneObjs = (SectionNode) sections.get("sectionId.sceneObjs");

		// Actors are created before the definitions, in array order, under the sceneObjs child.
		ElementCollection sceneObjects = object.getArray("actors");
		for (JsonObject actor : iterable(sceneObjects)) {
			SectionNode actorNode = factory.addSection(sceneObjs);
			loadSceneActor(actor, actorNode);
		}

		SectionNode sceneDefs = (SectionNode) sections.get("sectionId.sceneDefs");
		ElementCollection sceneSchemas = object.getArray("defs");
		for (JsonObject def : iterable(sceneSchemas)) {
			SectionNode scene = factory.addSection(sceneDefs);

			loadRequiredText(def, "name", scene, "name");

			// Each new definition starts from a cleared schema; listed elements are enabled with
			// their values, and unused entries only get their values.
			ParameterScene schema = (ParameterScene) scene.getParam("definition");
			schema.clearElements();
			loadSceneEntries(def, schema, true);
			loadSceneEntries(def, schema, false);
		}

		// The startup scene number goes through factory.nextScene like the button scene numbers;
		// -1 or absence leaves it unset.
		int startup = object.getIntOrDefault("startup", -1);
		if (startup != -1) {
			node.setParamValue("startupScene", factory.nextScene(startup));
		}

		// An "objs" object enables remote execution; extSave is read and required only for the
		// snapshot model.
		JsonObject objs = object.getObject("objs");
		if (objs != null) {
			node.setParamValue("remoteExecution", Boolean.TRUE);
			if (!editable) {
				loadRequiredBoolean(object, "extSave", node, "remoteMemorize");
			}
			loadCommObjectOptional(objs.getObject("ctl"), node, "scenes.obj.sceneControl");
		}
	}

	private void loadSceneActor(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadDpt(object, "dpt", node, "dpt");
		// The stored flag is the inverse of "save": save true gives ignoreMemorize false.
		node.setParamValue("ignoreMemorize", Boolean.valueOf(!object.getBoolean("save")));

		JsonObject objs = object.getObject("objs");
		loadCommObject(objs.getObject("value"), node);
	}

	/**
	 * Reads "elems" when elems is true and "unused" otherwise; each entry's "val" becomes a
	 * BigDecimal, so a non-numeric string throws NumberFormatException.
	 */
	private void loadSceneEntries(JsonObject object, ParameterScene schema, boolean elems) {
		ElementCollection list = object.getArray(elems ? "elems" : "unused");
		for (JsonObject entry : iterable(list)) {
			int code = entry.getInt("id");
			if (elems) {
				schema.setElementEnabled(code, true);
			}
			String value = entry.getString("val");
			if (value != null) {
				schema.setElementValue(code, new BigDecimal(value));
			}
		}
	}

	private void loadTimers(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// A missing "timers" object leaves the section untouched; a missing "channels" array
		// creates no channels.
		if (object == null) {
			return;
		}
		ElementCollection timers = object.getArray("channels");
		for (JsonObject timer : iterable(timers)) {
			SectionNode t = factory.addSection(node);
			loadTimerChannel(timer, t);
		}
	}

	private void loadTimerChannel(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadRequiredText(object, "type", node, "mode");
		// The channel enable flag is cleared first and set again only if an "en" object is
		// present.
		node.setParamValue("attrib.parameter.id.habilitar.canal", Boolean.FALSE);

		JsonObject objs = object.getObject("objs");
		// The mode is read back from the node after "type" was stored, so it reflects whatever
		// value the parameter holds.
		boolean commObj = "commObj".equals(node.getParamValue("mode"));
		if (commObj) {
			int dpt = loadDpt(object, "dpt", node, "dpt");
			ElementCollection enums = object.getArray("enums");
			node.setParamValue("namedActions", Boolean.valueOf(enums != null));
			// Communication object channels either get named options from "enums" or, for a DPT
			// other than 1, numeric limits; DPT 1 without enums gets neither.
			if (enums != null) {
				loadEnumOptions(enums, node, dpt);
			} else if (dpt != 1) {
				loadNumericLimits(object, node);
			}
			loadCommObject(objs.getObject("value"), node);
		}

		JsonObject en;
		// "objs" must be present for every channel type, since its "en" member is read here.
		if ((en = objs.getObject("en")) != null) {
			node.setParamValue("attrib.parameter.id.habilitar.canal", Boolean.TRUE);
			loadCommObjectOptional(en, node, "attrib.object.id.habilitar.canal");
		}
	}

	private void loadSecurity(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Alarms go under the alarms child; the presence simulation block is optional and its
		// settings land on the psim child.
		Map sections = node.getChildMap();
		SectionNode alarms = (SectionNode) sections.get("sectionId.alarms");
		ElementCollection alarmList = object.getArray("alarms");

		for (JsonObject alarm : iterable(alarmList)) {
			SectionNode alarmNode = factory.addSection(alarms);
			loadAlarm(alarm, alarmNode);
		}

		SectionNode psims = (SectionNode) sections.get("sectionId.psim");
		JsonObject psim = object.getObject("psim");

		if (psim != null) {

			JsonObject objs = psim.getObject("objs");
			if (objs != null) {
				JsonObject activate = objs.getObject("activate");
				// The flag follows the "activate" key; a key present with a null value sets the
				// flag but binds nothing, since loadComm ignores a null object.
				if (objs.containsKey("activate")) {
					psims.setParamValue("activateObj", Boolean.TRUE);
					loadCommObjectOptional(activate, psims, "psim.obj.activate");
				}
				// Both running objects are bound together when "runningD" is present, whether or
				// not "runningN" exists.
				if (objs.containsKey("runningD")) {
					psims.setParamValue("runningObjs", Boolean.TRUE);
					loadCommObjectOptional(objs.getObject("runningD"), psims, "psim.obj.dayRunning");
					loadCommObjectOptional(objs.getObject("runningN"), psims, "psim.obj.nightRunning");
				}
			}

			SectionNode rooms = (SectionNode) sections.get("sectionId.psim");
			SectionNode actors = (SectionNode) rooms.getChildMap().get("sectionId.psimObjs");
			ElementCollection psimObjs = psim.getArray("actors");
			for (JsonObject actor : iterable(psimObjs)) {
				SectionNode actorNode = factory.addSection(actors);
				loadPsimObject(actor, actorNode);
			}
		}
	}

	private void loadAlarm(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadRequiredText(object, "text", node, "text");
		loadRequiredBoolean(object, "sound", node, "sound");
		loadRequiredText(object, "trigger", node, "polarity");
		loadRequiredBoolean(object, "manualAck", node, "manualAck");
		// Missing external acknowledge and acknowledge output actions default to "none".
		loadTextWithDefault(object, "extAck", node, "externalAck", "none");
		loadTextWithDefault(object, "ackOut", node, "sendOnAck", "none");

		JsonObject objs = object.getObject("objs");
		loadCommObjectOptional(objs.getObject("trigger"), node, "alarm.obj.trigger");
		loadCommObjectOptional(objs.getObject("ack"), node, "alarm.obj.externalAck");
		loadCommObjectOptional(objs.getObject("ackOut"), node, "alarm.obj.ackOut");
	}

	private void loadPsimObject(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadRequiredText(object, "size", node, "size");
		loadRequiredText(object, "sched", node, "psimObj.schedule");
		// Presence simulation objects need "objs" with a "value" object.
		loadCommObject(object.getObject("objs").getObject("value"), node);
	}

	private void loadLogic(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Each kind of logic function is created under its own child section, from its own array;
		// a missing array creates nothing.
		Map sections = node.getChildMap();
		SectionNode gates = (SectionNode) sections.get("sectionId.logicGates");
		for (JsonObject gate : iterable(object.getArray("gates"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadLogicGate(gate, gate0);
		}

		gates = (SectionNode) sections.get("sectionId.multiplexers");
		for (JsonObject gate : iterable(object.getArray("muxes"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadMultiplexer(gate, gate0);
		}

		gates = (SectionNode) sections.get("sectionId.delayers");
		for (JsonObject gate : iterable(object.getArray("delayers"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadDelayer(gate, gate0);
		}

		gates = (SectionNode) sections.get("sectionId.comparators");
		for (JsonObject gate : iterable(object.getArray("comparators"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadComparator(gate, gate0);
		}

		gates = (SectionNode) sections.get("sectionId.converters");
		for (JsonObject gate : iterable(object.getArray("converters"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadConverter(gate, gate0);
		}

		gates = (SectionNode) sections.get("sectionId.arithmeticFuncs");
		for (JsonObject gate : iterable(object.getArray("arithmetic"))) {
			SectionNode gate0 = factory.addSection(gates);
			loadArithmeticFunc(gate, gate0);
		}
	}

	private void loadLogicGate(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "op", node, "op");
		JsonObject objs = object.getObject("objs");

		// The input count comes from the size of the "input" array, which must be present; it also
		// sets the length the trigger mask must have.
		int size = objs.getArray("input").size();
		node.setParamValue("inputs", Integer.valueOf(size));
		loadBooleanOption(object, "sendOnInput", node, "sendOnInput", false);

		loadTriggerMask(object, node, size);
		loadTextWithDefault(object, "filter", node, "filter", "none");
		loadLogicCommon(object, node);
	}

	private void loadMultiplexer(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "op", node, "op");
		loadDpt(object, "dpt", node, "dpt");
		// sendOnControl defaults to false; control objects are paired with children whose keys
		// start with "mux.obj.control", by position.
		loadBooleanOption(object, "sendOnCtrl", node, "sendOnControl", false);

		JsonObject objs = object.getObject("objs");
		ElementCollection list = objs.getArray("ctrl");
		loadCommObjectList(list, node, "mux.obj.control");
		loadLogicCommon(object, node);
	}

	private void loadDelayer(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadDpt(object, "dpt", node, "dpt");
		loadRequiredNumber(object, "delayBase", node, "base");
		loadRequiredNumber(object, "delayFactor", node, "factor");
		// "cancelOnNext" true stores "cancel", false "ignore"; the key is read as a boolean
		// without a default.
		node.setParamValue("newEvent", object.getBoolean("cancelOnNext") ? "cancel" : "ignore");
		loadLogicCommon(object, node);
	}

	private void loadComparator(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "op", node, "op");
		int dpt = loadDpt(object, "dpt", node, "dpt");
		// A "valueB" string means one object input compared with a constant ("1o1c"); without it
		// the comparator uses two object inputs and a two-position trigger mask.
		boolean single = object.getString("valueB") != null;
		if (single) {
			node.setParamValue("objs", "1o1c");
			loadEnumOptionsValue(object, "valueB", dpt, node, "valueB");
		} else {
			node.setParamValue("objs", "2o");
			loadTriggerMask(object, node, 2);
		}

		loadBooleanOption(object, "sendOnInput", node, "sendOnInput", false);
		// Hysteresis and threshold are optional; the true and false actions default to "none".
		loadOptionalNumberValue(object, "hyst", node, "hysteresis");
		loadOptionalNumberValue(object, "thresh", node, "threshold");
		loadTextWithDefault(object, "yes", node, "actionTrue", "none");
		loadTextWithDefault(object, "no", node, "actionFalse", "none");
		loadLogicFunction(object, node, "comparator.obj.input");
	}

	private void loadConverter(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// A "fromDpt" value makes the converter numeric, with both DPTs checked against the table;
		// otherwise it is binary, and value0 and value1 are converted by the output DPT.
		int sourceDpt = object.getIntOrDefault("fromDpt", -1);
		if (sourceDpt != -1) {
			node.setParamValue("type", "numeric");
			putDptName(sourceDpt, node, "fromDpt");
			loadDpt(object, "dpt", node, "dpt");
		} else {
			node.setParamValue("type", "binary");
			int dpt = loadDpt(object, "dpt", node, "dpt");
			loadEnumOptionsValue(object, "value0", dpt, node, "value0");
			loadEnumOptionsValue(object, "value1", dpt, node, "value1");
		}
		loadLogicCommon(object, node);
	}

	private void loadArithmeticFunc(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "op", node, "op");
		int dpt = loadDpt(object, "dpt", node, "dpt");
		// Same layout choice as the comparator: a constant "valueB" selects "1o1c", its absence
		// "2o" with a trigger mask.
		boolean single = object.getString("valueB") != null;

		if (single) {
			node.setParamValue("objs", "1o1c");
			loadEnumOptionsValue(object, "valueB", dpt, node, "valueB");
		} else {
			node.setParamValue("objs", "2o");
			loadTriggerMask(object, node, 2);
		}

		loadBooleanOption(object, "sendOnInput", node, "sendOnInput", false);

		loadLogicFunction(object, node, "arithmetic.obj.input");
	}

	private static void loadTriggerMask(JsonObject object, SectionNode node, int size)
		throws ConfigLoadException {

		// A single input has no trigger mask, so selectiveTrigger is not set at all in that case.
		if (size == 1) {
			return;
		}
		String mask = object.getString("triggers");
		boolean selective = (mask != null);
		node.setParamValue("selectiveTrigger", Boolean.valueOf(selective));

		if (selective) {
			// The mask length must equal the input count; a missing mask turns selective
			// triggering off.
			if (mask.length() != size) {
				throw new ConfigLoadException("Invalid trigger mask: " + mask);
			}
			// The mask is read from its last character, which becomes trigger1: "0110" with size 4
			// gives trigger1 "0", trigger2 "1", trigger3 "1", trigger4 "0".
			for (int i = 1; i <= size; i++) {
				boolean on = (mask.charAt(size - i) == '1');
				node.setParamValue("trigger" + i, on ? "1" : "0");
			}
		}
	}

	private void loadLogicCommon(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadLogicFunction(object, node, "logicFunction.obj.input");
	}

	/**
	 * fn is the key prefix for the input objects; outputs and the lock use fixed prefixes shared
	 * by all logic functions.
	 */
	private void loadLogicFunction(JsonObject object, SectionNode node, String fn)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		JsonObject objs = object.getObject("objs");

		// Inputs and outputs may be an array, bound by position to children with the prefix, or a
		// single object bound to the child with that exact key.
		if (objs.isArray("input")) {
			loadCommObjectList(objs.getArray("input"), node, fn);
		} else {
			loadCommObjectOptional(objs.getObject("input"), node, fn);
		}

		if (objs.isArray("output")) {
			loadCommObjectList(objs.getArray("output"), node, "logicFunction.obj.output");
		} else {
			loadCommObjectOptional(objs.getObject("output"), node, "logicFunction.obj.output");
		}

		JsonObject lock = objs.getObject("lock");
		// A lock object makes sendOnUnlock and the lock value required; without one the lock flag
		// is only cleared.
		node.setParamValue("lockObj", Boolean.valueOf(lock != null));
		if (lock != null) {
			loadRequiredBoolean(object, "sendOnUnlock", node, "sendOnUnlock");
			loadRequiredText(object, "lockVal", node, "lockValue");
			loadCommObjectOptional(lock, node, "logicFunction.obj.lock");
		}
	}

	private void loadEmail(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		JsonObject smtp = object.getObject("smtp");
		loadRequiredText(smtp, "server", node, "smtpHost");
		loadRequiredNumber(smtp, "port", node, "smtpPort");
		loadRequiredText(smtp, "encryption", node, "smtpEncryption");
		loadRequiredBoolean(smtp, "auth", node, "smtpAuth");
		// Username and password are required only when auth is true.
		if (smtp.getBoolean("auth")) {
			loadRequiredText(smtp, "user", node, "smtpUsername");
			loadRequiredText(smtp, "pass", node, "smtpPassword");
		}

		loadRequiredText(object, "from", node, "emailFrom");
		ElementCollection recipients = object.getArray("to");
		// Only the first recipient is kept; an empty array stores null.
		node.setParamValue("emailTo", recipients.getString(0, null));

		SectionNode notifications = (SectionNode) node.getChildMap().get("sectionId.emailNotifications");
		ElementCollection nodes = object.getArray("notifications");
		for (JsonObject child : iterable(nodes)) {
			SectionNode notification = factory.addSection(notifications);
			loadNotification(child, notification);
		}
	}

	private void loadGsm(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		Map sections = node.getChildMap();
		SectionNode actions = (SectionNode) sections.get("sectionId.gsmActions");
		SectionNode notifications = (SectionNode) sections.get("sectionId.gsmNotifications");

		loadRequiredBoolean(object, "enabled", node, "enabled");
		loadRequiredText(object, "countryCode", node, "countryCode");
		loadRequiredText(object, "trunkPrefix", node, "trunkPrefix");

		ElementCollection list = object.getArray("actions");
		for (JsonObject action : iterable(list)) {
			SectionNode actionNode = factory.addSection(actions);
			loadGsmAction(action, actionNode);
		}

		// The default call action is resolved after all actions were created, so its index refers
		// to the actions just loaded.
		int defaultAction = object.getIntOrDefault("callAction", -1);
		if (defaultAction != -1) {
			actions.setParamValue("callAction", factory.getGsmAction(defaultAction));
		}

		ElementCollection nodes = object.getArray("notifications");
		for (JsonObject child : iterable(nodes)) {
			SectionNode notification = factory.addSection(notifications);
			loadNotification(child, notification);
		}
	}

	private void loadGsmAction(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		int dpt = loadDpt(object, "dpt", node, "dpt");
		loadRequiredText(object, "name", node, "name");
		loadEnumOptionsValue(object, "defval", dpt, node, "defaultValue");
		JsonObject objs = object.getObject("objs");
		loadCommObject(objs.getObject("value"), node);
	}

	private void loadNotification(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		loadRequiredText(object, "name", node, "name");
		loadDpt(object, "dpt", node, "dpt");
		loadRequiredText(object, "cond", node, "trigger");
		loadRequiredText(object, "text", node, "text");

		// The subject is decoded by TextEncoder before storing; a missing subject leaves the
		// parameter untouched.
		String subj = object.getString("subj");
		if (subj != null) {
			try {
				subj = TextEncoder.decode(subj);
				node.setParamValue("subj", subj);
			} catch (UnsupportedEncodingException e) {
				throw new ConfigLoadException("Unsupported encoding in notification subject");
			}
		}

		JsonObject objs = object.getObject("objs");
		loadCommObject(objs.getObject("value"), node);
	}

	private void loadDoorPhone(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// A missing door phone object leaves the section untouched.
		if (object == null) {
			return;
		}

		loadRequiredText(object, "type", node, "type");
		String restrictVideo = null;

		// A top-level "restrictVideo" overrides each station's own setting: true gives "ringing",
		// false "none".
		if (object.hasKey("restrictVideo")) {
			restrictVideo = object.getBoolean("restrictVideo") ? "ringing" : "none";
		}

		object.getString("type");

		ElementCollection list = object.getArray("doorStations");
		for (JsonObject station : iterable(list)) {
			SectionNode door = factory.addSection(node);
			loadRequiredText(station, "name", door, "name");

			loadRequiredText(station, "callerId", door, "sipUser");
			loadOptionalText(station, "type", door, "stationType");
			loadOptionalText(station, "behnkeSeries", door, "behnkeSeries");
			doLoadBoolean(station, "heliosPro", door, "heliosPro", false, null);

			// A "camera" number marks the video as external and links the camera with that index
			// when it is zero or more; without one, the direct stream settings are read.
			Number camId = station.getNumber("camera");
			if (camId != null) {
				door.setParamValue("camera", "external");
				if (camId.intValue() >= 0) {
					door.setParamValue("cameraRef", factory.getCamera(camId.intValue()));
				}
			} else {
				loadOptionalText(station, "path", door, "videoPath");
				// Some JSON members feed two parameters, such as "video", "ip" and "httpPort", so
				// each station type finds the value under its own key.
				loadOptionalText(station, "video", door, "streamType");
				loadOptionalText(station, "video", door, "streamTypeHelios");
			}

			if (restrictVideo != null) {
				door.setParamValue("restrictVideo", restrictVideo);
			} else {
				// Without the top-level override, each station reads its own "restrictVideo" text,
				// defaulting to "none".
				loadTextWithDefault(station, "restrictVideo", door, "restrictVideo", "none");
			}

			loadOptionalText(station, "actions", door, "doorActions");
			loadOptionalText(station, "button2", door, "extraButton");
			loadOptionalText(station, "action1", door, "action1Path");
			loadOptionalText(station, "action2", door, "action2Path");
			loadOptionalText(station, "dtmf1", door, "action1Dtmf");
			loadOptionalText(station, "dtmf2", door, "action2Dtmf");
			loadOptionalText(station, "dtmfMethod", door, "dtmfMethod");
			loadOptionalText(station, "ip", door, "ipAddress");
			loadOptionalText(station, "ip", door, "camIpAddress");
			loadOptionalText(station, "user", door, "username");
			loadOptionalText(station, "pass", door, "password");
			loadOptionalNumberValue(station, "httpPort", door, "httpPort");
			loadOptionalNumberValue(station, "httpPort", door, "tcsHttpPort");
			loadOptionalNumberValue(station, "rtspPort", door, "rtspPort");

			JsonObject objs = station.getObject("objs");
			// Station "objs" enables door phone events; the top-level "objs" below enables the
			// door bell for the whole section.
			if (objs != null) {
				door.setParamValue("doorPhoneEvents", Boolean.TRUE);
				loadCommObjectOptional(objs.getObject("incoming"), door, "doorPhone.obj.incoming");
				loadCommObjectOptional(objs.getObject("inprogress"), door, "doorPhone.obj.inprogress");
				loadCommObjectOptional(objs.getObject("door1"), door, "doorPhone.obj.door1");
				loadCommObjectOptional(objs.getObject("door2"), door, "doorPhone.obj.door2");
				loadCommObjectOptional(objs.getObject("openDoor1"), door, "doorPhone.obj.openDoor1");
				loadCommObjectOptional(objs.getObject("openDoor2"), door, "doorPhone.obj.openDoor2");
			}
		}

		JsonObject objs = object.getObject("objs");
		if (objs != null) {
			node.setParamValue("doorBell", Boolean.TRUE);
			loadCommObjectOptional(objs.getObject("doorbell"), node, "doorPhone.obj.doorBell");
		}
	}

	private void loadTelephony(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// A missing telephony object leaves the section untouched; each phonebook entry becomes a
		// new section with name, caller id and address, all required.
		if (object == null) {
			return;
		}

		loadRequiredText(object, "sipUser", node, "sipUser");
		ElementCollection list = object.getArray("phonebook");
		for (JsonObject entry : iterable(list)) {
			SectionNode entryNode = factory.addSection(node);
			loadRequiredText(entry, "name", entryNode, "name");
			loadRequiredText(entry, "callerId", entryNode, "callerId");
			loadRequiredText(entry, "addr", entryNode, "sipAddress");
		}
	}

	private void loadCameras(ElementCollection list, SectionNode node)
		throws ConfigLoadException {

		for (JsonObject object : iterable(list)) {
			SectionNode camera = factory.addSection(node);
			loadRequiredText(object, "name", camera, "name");
			// The "video" value sets the camera model; the "httpProtocol" value read below is
			// taken from the camera node after that, and only the port of the matching protocol is
			// read.
			loadRequiredText(object, "video", camera, "model-generic");
			loadRequiredText(object, "path", camera, "path");
			loadRequiredText(object, "ip", camera, "ipAddress");
			loadRequiredText(object, "user", camera, "username");
			loadRequiredText(object, "pass", camera, "password");
			boolean httpProto = (Boolean) camera.getParamValue("httpProtocol");
			if (httpProto) {
				loadOptionalNumberValue(object, "httpPort", camera, "httpPort");
			} else {
				loadOptionalNumberValue(object, "rtspPort", camera, "rtspPort");
			}
		}
	}

	private void loadCommObject(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// The node must have at most one communication object child: more than one throws, none
		// skips the binding.
		Map map = node.getChildrenByName();
		int size = map.size();
		if (size > 1) {
			throw new ConfigLoadException("Expected one single comm object node, but found " + size);
		}
		if (size == 1) {
			loadComm(object, (CommObject) map.values().iterator().next());
		}
	}

	private void loadCommObjectList(ElementCollection list, SectionNode node, String fn) {
		// Entry i of the JSON list is bound to the i-th child found by the prefix, so the list
		// must not be longer than the matching children.
		List commObjects = node.findByPrefix(fn);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			loadComm(list.get(i), (CommObject) commObjects.get(i));
		}
	}

	private void loadCommObjectOptional(JsonObject object, SectionNode node, String key) {
		// A key with no matching child skips the binding, so objects that do not exist for the
		// node's current settings are ignored.
		CommObject child = node.getChild(key);
		if (child != null) {
			loadComm(object, child);
		}
	}

	private void loadComm(JsonObject object, CommObject comm) {
		// A null object leaves the communication object with its current flags and addresses.
		if (object == null) {
			return;
		}
		String flags = object.getString("flags");
		comm.setFlags(flags);
		// Existing addresses are cleared before the new ones are added, so a load replaces the
		// bindings instead of adding to them.
		comm.clearAddresses();

		String addresses = object.getString("addr");
		if (!StringUtil.isEmpty(addresses)) {
			// Addresses are separated by semicolons; each is linked both ways, with the object
			// holding the node and the node holding the object.
			for (String addr : addresses.split(";")) {
				AddressNode group = parseAddress(addr);
				comm.addAddress(group);
				group.addLink(comm);
			}
		}
	}

	private AddressNode parseAddress(String string) {
		// An "i" prefix selects a group created on demand from the number after it; "i5" resolves
		// group 5, while "2049" is looked up as a node address, and a non-number throws.
		boolean isGroup = string.startsWith("i");
		int value = Integer.parseInt(isGroup ? string.substring(1) : string);
		return isGroup ? lookup.getOrCreateGroup(null, value) : lookup.getNodeByAddress(value);
	}

	private void loadNumericLimits(JsonObject object, SectionNode node)
		throws ConfigLoadException {

		// Both limits are cleared first, so a JSON object without min or max leaves them empty
		// rather than keeping earlier values.
		node.setParamValue("attrib.parameter.id.limite.inferior", null);
		node.setParamValue("attrib.parameter.id.limite.superior", null);
		loadOptionalNumber(object, "decimalPlaces", node, "attrib.variable.id.decimales");
		loadTextWithDefault(object, "units", node, "attrib.variable.id.unidad", "");
		loadOptionalNumberValue(object, "min", node, "attrib.parameter.id.limite.inferior");
		loadOptionalNumberValue(object, "max", node, "attrib.parameter.id.limite.superior");
	}

	private void loadEnumOptions(ElementCollection list, SectionNode node, int dpt)
		throws ConfigLoadException {

		// The option count is the full array size, including binary entries, which fill the on and
		// off slots instead of numbered ones.
		node.setParamValue("options", String.valueOf(list.size()));

		int i = 1;
		for (JsonObject object : iterable(list)) {
			if (dpt == 1) { // binary control
				if ("1".equals(object.getString("value"))) {
					loadEnumOption(object, node, 0, null, "textOn", "iconOn");
				} else {
					loadEnumOption(object, node, 0, null, "textOff", "iconOff");
				}
			} else {
				// Non-binary options are numbered from 1 in array order: three entries fill
				// value1, text1 and icon1 through value3, text3 and icon3.
				loadEnumOption(object, node, dpt, "value" + i, "text" + i, "icon" + i);
				i += 1;
			}
		}
	}

	private void loadEnumOption(JsonObject object, SectionNode node, int dpt,
		String valueName, String textName, String iconName)
		throws ConfigLoadException {

		// A null name skips that part, so callers pick which of value, text and icon to read.
		if (valueName != null) {
			loadEnumOptionsValue(object, "value", dpt, node, valueName);
		}
		if (textName != null) {
			loadOptionalText(object, "text", node, textName);
		}
		if (iconName != null) {
			loadOptionalText(object, "icon", node, iconName);
		}
	}

	private void loadBackground(JsonObject object, SectionNode node, String fn) {
		// A "background" object registers this node's parameter under the background name; several
		// nodes sharing a name end up in the same list.
		JsonObject bg = object.getObject("background");
		if (bg != null) {
			String name = bg.getString("name");
			List zones = (List) backgroundZones.get(name);
			if (zones == null) {
				zones = new ArrayList();
				backgroundZones.put(name, zones);
			}
			zones.add(node.getParam(fn));
		}
	}

	private void loadRequiredText(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadText(object, jsonName, node, fn, true, null);
	}

	private void loadTextWithDefault(JsonObject object, String jsonName, SectionNode node,
		String fn, String defaultValue)
		throws ConfigLoadException {

		doLoadText(object, jsonName, node, fn, false, defaultValue);
	}

	private void loadOptionalText(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadText(object, jsonName, node, fn, false, null);
	}

	/**
	 * Precedence is the JSON string, then the default, then failure if required; optional absent
	 * values leave the parameter untouched, and an empty string counts as present.
	 */
	private static void doLoadText(JsonObject object, String jsonName, SectionNode node,
		String fn, boolean required, String defaultValue)
		throws ConfigLoadException {

		String val = object.getString(jsonName);
		if (val == null && defaultValue != null) {
			val = defaultValue;
		}
		if (val != null) {
			node.setParamValue(fn, val);
		} else if (required) {
			throw new ConfigLoadException("Null value for JSON attribute " + jsonName);
		}
	}

	private void loadRequiredNumber(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadNumber(object, jsonName, node, fn, true, null);
	}

	/**
	 * With a default the value is never missing, so despite the name this overload never throws
	 * for an absent member.
	 */
	private void loadRequiredNumber(JsonObject object, String jsonName, SectionNode node,
		String fn, int defaultValue)
		throws ConfigLoadException {

		doLoadNumber(object, jsonName, node, fn, true, Integer.valueOf(defaultValue));
	}

	private void loadOptionalNumber(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadNumber(object, jsonName, node, fn, false, null);
	}

	private void loadRequiredNumberValue(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadNumber(object, jsonName, node, fn, true, null);
	}

	private void loadOptionalNumberValue(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadNumber(object, jsonName, node, fn, false, null);
	}

	/**
	 * Number counterpart of doLoadText with the same precedence of JSON value, default and
	 * required check.
	 */
	private static void doLoadNumber(JsonObject object, String jsonName, SectionNode node,
		String fn, boolean required, Number defaultValue)
		throws ConfigLoadException {

		Number val = object.getNumber(jsonName);
		if (val == null && defaultValue != null) {
			val = defaultValue;
		}
		if (val != null) {
			Parameter param = node.getParam(fn);
			// Select parameters take the integer part as a string, so 2.7 is stored as "2"; every
			// other parameter gets the Number as read.
			if (param instanceof ParameterSelect) {
				param.setValue(Integer.toString(val.intValue()));
			} else {
				param.setValue(val);
			}
		} else if (required) {
			throw new ConfigLoadException("Null value for JSON attribute " + jsonName);
		}
	}

	private void loadRequiredBoolean(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		doLoadBoolean(object, jsonName, node, fn, true, null);
	}

	private void loadBooleanOption(
		JsonObject object, String jsonName, SectionNode node, String fn, boolean defaultValue)
		throws ConfigLoadException {

		doLoadBoolean(object, jsonName, node, fn, false, Boolean.valueOf(defaultValue));
	}

	/**
	 * Presence is tested with hasKey rather than a null check, so a key that is present is always
	 * read as a boolean.
	 */
	private static void doLoadBoolean(
		JsonObject object, String jsonName, SectionNode node, String fn,
		boolean required, Boolean defaultValue)
		throws ConfigLoadException {

		if (object.hasKey(jsonName)) {
			node.setParamValue(fn, Boolean.valueOf(object.getBoolean(jsonName)));
		} else if (defaultValue != null) {
			node.setParamValue(fn, defaultValue);
		} else if (required) {
			throw new ConfigLoadException("Null value for JSON attribute " + jsonName);
		}
	}

	private int loadDpt(JsonObject object, String jsonName, SectionNode node, String fn)
		throws ConfigLoadException {

		// -1 marks a missing DPT, so an explicit -1 is rejected the same way.
		int dptCode = object.getIntOrDefault(jsonName, -1);
		if (dptCode == -1) {
			throw new ConfigLoadException("Null value for JSON attribute " + jsonName);
		}
		return putDptName(dptCode, node, fn);
	}

	private static int putDptName(int dptCode, SectionNode node, String fn)
		throws ConfigLoadException {

		// Searches the table by value and stores the matching key, the DPT name; the numeric code
		// is returned so callers can pick value conversion from it.
		for (Map.Entry entry : DptTable.dptIds.entrySet()) {
			if (((Integer) entry.getValue()).equals(Integer.valueOf(dptCode))) {
				node.setParamValue(fn, entry.getKey());
				return dptCode;
			}
		}

		throw new ConfigLoadException("Invalid DPT value: " + dptCode);
	}

	private void loadEnumOptionsValue(JsonObject object, String jsonName, int dpt,
		SectionNode node, String fn)
		throws ConfigLoadException {

		loadEnumOptionsValue(object, jsonName, dpt, node, fn, true);
	}

	private static void loadEnumOptionsValue(JsonObject object, String jsonName,
		int dpt, SectionNode node, String fn, boolean required)
		throws ConfigLoadException {

		Object value;
		String val = object.getString(jsonName);
		// The value is checked before the required flag is looked at, so a missing value always
		// throws.
		if (val == null) {
			throw new ConfigLoadException("Null value for JSON attribute " + jsonName);
		}
		try {
			// Conversion by DPT code: 4 and 16 keep the text, 10 and 11 parse a time or a date,
			// the listed integer types truncate ("2.9" becomes 2), and any other code yields a
			// Double.
			switch (dpt) {
			case 4:
			case 16:
				value = val;
				break;
			case 10:
				value = DateFormats.timeFormat.parseObject(val);
				break;
			case 11:
				value = DateFormats.dateFormat.parseObject(val);
				break;
			case 1:
			case 2:
			case 3:
			case 5001:
			case 5003:
			case 5010:
				value = (int) Double.valueOf(val).doubleValue();
				break;
			default:
				value = Double.valueOf(val);
			}
			node.setParamValue(fn, value);

		} catch (Exception e) {
			throw new ConfigLoadException("Cannot parse value " + val + " as DPT " + dpt);
		}
	}

	private static Iterable<JsonObject> iterable(ElementCollection list) {
		// A missing array is replaced by an empty collection, so loops over absent JSON arrays run
		// zero times instead of failing.
		return new DelegatingIterable(list != null ? list : new ElementCollection());
	}
}
