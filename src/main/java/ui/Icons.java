/*
 * Static holder of Swing images loaded from an icons resource folder beside this class. Class
 * initialisation eagerly loads the window frame images in eight sizes and a set of toolbar icons,
 * then fills a table from node keys to file names. getNodeIcon looks up a node's key in that table
 * and goes through getIcon, which loads each file once and caches it by file name. A missing
 * resource is logged by loadIcon and yields null instead of an exception.
 */
package ui;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import util.log.Log;
import app.model.SectionNode;

public class Icons {

	// -----------------------------------------------------------------------------------------

	public static final List frameImages;
	static {
		// Static initialisers run in textual order, so this block and the icon fields below run
		// before iconCache is created. That is why they call loadIcon directly; getIcon at this
		// point would find the cache null. Each size names one file, so 32 loads
		// "frameIcon32.png", and the list keeps this array's order, smallest first.
		int[] sizes= { 16, 20, 32, 40, 48, 64, 128, 256 };
		frameImages= new ArrayList();
		for (int i= 0, n= sizes.length; i < n; i++) {
			int size= sizes[i];
			ImageIcon icon= loadIcon("frameIcon" + size + ".png");
			Image image= icon.getImage();
			frameImages.add(image);
		}
	}

	// -----------------------------------------------------------------------------------------

	public static final Icon deleteIcon= loadIcon("delete.gif");
	public static final Icon newIcon= loadIcon("new.gif");
	public static final Icon openIcon= loadIcon("open.gif");
	public static final Icon saveIcon= loadIcon("save.gif");
	public static final Icon upIcon= loadIcon("up.gif");
	public static final Icon downIcon= loadIcon("down.gif");
	public static final Icon copyIcon= loadIcon("copy.gif");
	public static final Icon pasteIcon= loadIcon("paste.gif");
	public static final Icon aboutIcon= loadIcon("about.png");
	static {
		// Loads help.png during class initialisation and discards the result, so a missing file
		// shows up in the log at start-up.
		loadIcon("help.png");
	}

	// -----------------------------------------------------------------------------------------

	private static Map iconCache;
	/**
	 * Maps node keys to file names in the icons folder. Several keys can share one file, as all
	 * component keys share component.gif, and the cache then holds a single icon for that file.
	 */
	private static Map sectionIcons;
	static {
		// Both maps are created here, after the eager loads above. They are the only state that
		// getIcon and getNodeIcon read.
		iconCache= new HashMap();
		sectionIcons= new HashMap();

		sectionIcons.put("sectionId.project", "project.gif");
		sectionIcons.put("sectionId.general", "general.gif");
		sectionIcons.put("sectionId.inputs", "inputs.gif");
		sectionIcons.put("sectionId.input", "input.gif");
		sectionIcons.put("sectionId.roomThermostats", "thermostats.gif");
		sectionIcons.put("sectionId.roomThermostat", "thermostat.gif");
		sectionIcons.put("sectionId.ui", "ui.png");
		sectionIcons.put("sectionId.accessControl", "accessLevels.png");
		sectionIcons.put("sectionId.backgrounds", "backgrounds.png");
		sectionIcons.put("sectionId.pages", "pages.gif");
		sectionIcons.put("sectionId.maps", "maps.gif");
		sectionIcons.put("sectionId.scenes", "scenes.gif");
		sectionIcons.put("sectionId.timers", "timers.gif");
		sectionIcons.put("sectionId.timerChannel", "timer.gif");
		sectionIcons.put("sectionId.logic", "logic.gif");
		sectionIcons.put("sectionId.zone", "zone.gif");
		sectionIcons.put("sectionId.page", "page.gif");
		sectionIcons.put("sectionId.map", "map.gif");
		sectionIcons.put("sectionId.area", "area.gif");
		sectionIcons.put("sectionId.sceneDefs", "sceneDefs.gif");
		sectionIcons.put("sectionId.security", "security.gif");
		sectionIcons.put("sectionId.alarm", "alarm.gif");
		sectionIcons.put("sectionId.alarms", "alarms.gif");
		sectionIcons.put("sectionId.psim", "presenceSimulation.gif");
		sectionIcons.put("sectionId.psimObjs", "presenceSimulationObjs.gif");
		sectionIcons.put("sectionId.psimObj", "presenceSimulationObj.gif");
		sectionIcons.put("sectionId.logicGates", "gates.gif");
		sectionIcons.put("sectionId.logicGate", "gate.gif");
		sectionIcons.put("sectionId.multiplexers", "muxes.gif");
		sectionIcons.put("sectionId.multiplexer", "mux.gif");
		sectionIcons.put("sectionId.delayers", "delays.gif");
		sectionIcons.put("sectionId.delayer", "delay.gif");
		sectionIcons.put("sectionId.comparators", "comparators.gif");
		sectionIcons.put("sectionId.comparator", "comparator.gif");
		sectionIcons.put("sectionId.converters", "converters.gif");
		sectionIcons.put("sectionId.converter", "converter.gif");
		sectionIcons.put("sectionId.arithmeticFuncs", "arithmeticFuncs.gif");
		sectionIcons.put("sectionId.arithmeticFunc", "arithmeticFunc.gif");
		sectionIcons.put("sectionId.sceneObjs", "sceneObjs.gif");
		sectionIcons.put("sectionId.sceneObj", "sceneObj.gif");
		sectionIcons.put("sectionId.scene", "scene.gif");
		sectionIcons.put("sectionId.email", "email.gif");
		sectionIcons.put("sectionId.emailNotifications", "emailNotifications.gif");
		sectionIcons.put("sectionId.emailNotification", "emailNotification.gif");
		sectionIcons.put("sectionId.gsm", "gsm.gif");
		sectionIcons.put("sectionId.gsmActions", "gsmActions.gif");
		sectionIcons.put("sectionId.gsmAction", "gsmAction.gif");
		sectionIcons.put("sectionId.gsmNotifications", "gsmNotifications.gif");
		sectionIcons.put("sectionId.gsmNotification", "gsmNotification.gif");
		sectionIcons.put("sectionId.doorPhone", "doorPhone.gif");
		sectionIcons.put("sectionId.doorStation", "doorStation.gif");
		sectionIcons.put("sectionId.telephony", "phonebook.png");
		sectionIcons.put("sectionId.phonebookEntry", "phonebookEntry.png");
		sectionIcons.put("sectionId.cameras", "cameras.gif");
		sectionIcons.put("sectionId.camera", "camera.gif");
		sectionIcons.put("sectionId.sharedVars", "sharedVars.gif");
		sectionIcons.put("sectionId.sharedVarObjs", "sharedVarsObjs.gif");
		sectionIcons.put("sectionId.sharedVarObj", "sharedVarsObj.gif");
		// Besides section ids, the table covers an entity type and component ids. Any key without
		// an entry gets no icon.
		sectionIcons.put("entityType.obj", "commObj.gif");
		sectionIcons.put("componentId.indicator", "component.gif");
		sectionIcons.put("componentId.pushButton", "component.gif");
		sectionIcons.put("componentId.regulation", "component.gif");
		sectionIcons.put("componentId.rotary", "component.gif");
		sectionIcons.put("componentId.numberKeypad", "component.gif");
		sectionIcons.put("componentId.textKeypad", "component.gif");
		sectionIcons.put("componentId.lamp", "component.gif");
		sectionIcons.put("componentId.blind", "component.gif");
		sectionIcons.put("componentId.color", "component.gif");
		sectionIcons.put("componentId.temperature", "component.gif");

		// Keys for the address tree's group levels. group.main and group.externals share one
		// image, as do group.internal and group.internals.
		sectionIcons.put("group.root", "addresses.gif");
		sectionIcons.put("group.externals", "groupAddresses1.gif");
		sectionIcons.put("group.internals", "internalAddresses.gif");
		sectionIcons.put("group.main", "groupAddresses1.gif");
		sectionIcons.put("group.intermediate", "groupAddresses2.gif");
		sectionIcons.put("group.external", "groupAddresses3.gif");
		sectionIcons.put("group.internal", "internalAddresses.gif");
	}

	// -----------------------------------------------------------------------------------------

	public static ImageIcon getIcon(String filename) {
		// On the first call for a file name, the icon is loaded and stored; later calls return the
		// same ImageIcon instance. A missing file stores null, so each later call sees null again
		// and retries the load and the log entry.
		ImageIcon icon= (ImageIcon)iconCache.get(filename);
		if (icon == null) {
			icon= loadIcon(filename);
			iconCache.put(filename, icon);
		}
		return icon;
	}

	// -----------------------------------------------------------------------------------------

	public static ImageIcon getNodeIcon(SectionNode node) {
		// A node keyed sectionId.timers resolves to timers.gif. A key absent from the table
		// returns null without touching the cache.
		String iconName= (String)sectionIcons.get(node.getKey());
		if (iconName != null) {
			return getIcon(iconName);
		}
		return null;
	}

	// -----------------------------------------------------------------------------------------

	/**
	 * Load an icon from the <b>icons</b> resource directory next to this class.
	 */
	private static ImageIcon loadIcon(String filename) {
		// The path is relative, so Class.getResource resolves it against this class's package:
		// "save.gif" is looked up as ui/icons/save.gif.
		URL url= Icons.class.getResource("icons/" + filename);
		if (url != null) {
			// The null second argument leaves the icon without a description string.
			return new ImageIcon(url, null);
		} else {
			// Failure is only logged, and the caller receives null.
			Log.error("Icon resource not found: " + filename);
		}
		return null;
	}
}
