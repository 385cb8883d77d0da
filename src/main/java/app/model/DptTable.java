package app.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The KNX data point types a project offers, and the actions of the push
 * button inputs.
 */
public final class DptTable {

	/**
	 * DPT name (the value of a "dpt" parameter) to its code in the project
	 * file: the main number, or main * 1000 + sub number for a sub type.
	 */
	public static final Map<String, Integer> dptIds;

	/** actions of an input press on a binary object */
	public static final String[] binaryOps = { "on", "off", "toggle" };

	/** actions of an input press on a dimmer */
	public static final String[] dimmerOps = { "dimUp", "dimDown", "dimToggle" };

	/** actions of an input press on a shutter */
	public static final String[] shutterOps = { "shutterUp", "shutterDown", "shutterToggle" };

	/** actions of an input press on a scene; the first is the default */
	public static final String[] sceneOps = { "sceneRun", "sceneSave" };

	static {
		// LinkedHashMap keeps insertion order, so iteration follows the order below.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("DPT1", 1);       // 1 bit switch
		map.put("DPT2", 2);       // 2 bit control
		map.put("DPT3", 3);       // 4 bit dimming / blinds step
		map.put("DPT4", 4);       // character
		// A sub type is main * 1000 + sub: DPT5001 is 5 * 1000 + 1.
		map.put("DPT5001", 5001); // 0-100 %
		map.put("DPT5003", 5003); // 0-360 degrees
		map.put("DPT5010", 5010); // 0-255
		map.put("DPT10", 10);     // time of day
		map.put("DPT11", 11);     // date
		map.put("DPT16", 16);     // 14 character string
		// Changes through this view throw UnsupportedOperationException.
		dptIds = Collections.unmodifiableMap(map);
	}

	private DptTable() {
	}
}
