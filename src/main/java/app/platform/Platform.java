package app.platform;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import app.polygon.EditablePolygon;
import ui.ReadOnlyMapHolder;
import util.log.Log;

/**
 * The target device model a project is made for: its display sizes, the
 * number of sections of each kind it holds, its project size limit and the
 * features it offers.
 * <p>
 * The platforms, by name (the options of the root parameter "platform" and
 * the value of {@link #toString()}, which model expressions compare with
 * <code>@global:platform</code>):
 * <ul>
 * <li><b>hc3-7</b>: HC3 panel with a 7" display, 800x480.</li>
 * <li><b>hc3-10</b>: HC3 panel with a 10" display, 1024x600 or 1280x800.</li>
 * <li><b>hc3-web</b>: HC3 server shown through its web server, 1024x768 or
 * 1280x800; no door phone, no telephony, no background images.</li>
 * <li><b>hc3-client</b>: the client application on a PC or tablet
 * ({@link #CLIENT}), 1024x768, 1280x800 or 1920x1080; no door phone, no telephony, no shared variables.</li>
 * </ul>
 * The first display size of a platform is the one it starts with.
 * <p>
 * Resources, relative to this class (folder <code>/app/platform/</code>):
 * <ul>
 * <li><code>iconsets/&lt;set&gt;.properties</code>: the icons of an icon set,
 * one <code>key=file</code> line per icon, in the order the chooser shows
 * them; the images are <code>iconsets/&lt;set&gt;/&lt;file&gt;</code>.</li>
 * <li><code>iconsets/aliases.properties</code>: <code>oldKey=key</code> for
 * icon keys that were renamed.</li>
 * <li><code>images/&lt;width&gt;x&lt;height&gt;/&lt;name&gt;</code>: the default
 * images of a display size (e.g. the <code>defaultImage</code> of an image
 * parameter), with <code>default.png</code> as the display's own picture.</li>
 * </ul>
 * Missing resources are logged and left out.
 */
public final class Platform {

	/** The section types that have a limit, in the order of the limit tables below. */
	private static final String[] LIMITED_TYPES = {
		"sectionId.map", "sectionId.zone", "sectionId.page", "sectionId.scene",
		"sectionId.sceneObj", "sectionId.timerChannel", "sectionId.alarm", "sectionId.psimObj",
		"sectionId.logic", "sectionId.emailNotification", "sectionId.gsmAction", "sectionId.gsmNotification",
		"sectionId.doorStation", "sectionId.phonebookEntry", "sectionId.camera", "sectionId.sharedVarObj"
	};

	/**
	 * Feature bits are distinct powers of two, so they combine with | and are tested with &.
	 */
	private static final int INPUTS = 1;
	private static final int ROOM_THERMOSTATS = 2;
	private static final int WEB_SERVER = 4;
	private static final int ENCRYPTION = 8;

	/**
	 * Each limits array follows LIMITED_TYPES index by index and must keep its length. For
	 * example, hc3-7 allows 8 maps and 16 zones. A limit of 0 turns a feature off: hc3-web has no
	 * door stations or phonebook entries. The memory limit is in KB, so 8192 is 8 MB. DEFAULT and
	 * CLIENT must stay below this array, because fromName reads it during static initialisation.
	 */
	private static final Platform[] PLATFORMS = {
		new Platform("hc3-7", 8192, new int[][] { { 800, 480 } },
			INPUTS | ROOM_THERMOSTATS | ENCRYPTION,
			new int[] { 8, 16, 128, 64, 64, 64, 128, 32, 64, 32, 16, 32, 4, 50, 8, 64 }),
		new Platform("hc3-10", 16384, new int[][] { { 1024, 600 }, { 1280, 800 } },
			INPUTS | ROOM_THERMOSTATS | ENCRYPTION,
			new int[] { 16, 24, 192, 128, 128, 64, 128, 64, 128, 64, 32, 64, 8, 100, 16, 128 }),
		new Platform("hc3-web", 16384, new int[][] { { 1024, 768 }, { 1280, 800 } },
			INPUTS | ROOM_THERMOSTATS | WEB_SERVER | ENCRYPTION,
			new int[] { 8, 24, 192, 128, 128, 64, 128, 64, 128, 64, 32, 64, 0, 0, 16, 128 }),
		new Platform("hc3-client", 32768, new int[][] { { 1024, 768 }, { 1280, 800 }, { 1920, 1080 } },
			INPUTS | ROOM_THERMOSTATS | ENCRYPTION,
			new int[] { 16, 24, 192, 128, 128, 64, 128, 64, 128, 64, 32, 64, 0, 0, 16, 0 }),
	};

	/** The platform a new project starts with. */
	public static final Platform DEFAULT = fromName("hc3-7");

	/** The client application; projects for it are written in a later format. */
	public static final Platform CLIENT = fromName("hc3-client");

	/** Width of the image previews in pixels; the default zoom fits the display into it. */
	private static final int PREVIEW_WIDTH = 400;

	/** Number of columns of the icon chooser. */
	private static final int ICON_COLUMNS = 8;

	private static final String ICON_FOLDER = "iconsets/";
	private static final String IMAGE_FOLDER = "images/";
	private static final String DISPLAY_IMAGE = "default.png";

	/**
	 * Set name to holder. It is only touched inside synchronized static methods, which hold the
	 * class lock.
	 */
	private static final Map iconSets = new HashMap();
	private static Properties iconAliases;

	private final String name;
	private final int memoryLimit;
	private final int[][] displays;
	private final int features;
	private final int[] limits;
	/**
	 * The display size changes per project. This is why fromName hands out new instances, while
	 * the read-only displays and limits arrays are shared.
	 */
	private int displayWidth;
	private int displayHeight;

	private Platform(String name, int memoryLimit, int[][] displays, int features, int[] limits) {
		this.name = name;
		this.memoryLimit = memoryLimit;
		this.displays = displays;
		this.features = features;
		this.limits = limits;
		this.displayWidth = displays[0][0];
		this.displayHeight = displays[0][1];
	}

	/**
	 * Return a new instance of the named platform, with its first display
	 * size, or <b>null</b> when the name is unknown.
	 *
	 * @param name the platform name, as stored in the root parameter "platform".
	 */
	public static Platform fromName(String name) {
		for (Platform p : PLATFORMS) {
			if (p.name.equals(name)) {
				// A fresh instance, so setDisplay on one project's platform leaves the others
				// unchanged. Instances are compared with equals, by name.
				return new Platform(p.name, p.memoryLimit, p.displays, p.features, p.limits);
			}
		}
		return null;
	}

	/**
	 * Return the icons of the named icon set, key to {@link Icon}, in the
	 * order of the set's index. The sets are read once.
	 */
	public static synchronized ReadOnlyMapHolder getIconSet(String setName) {
		ReadOnlyMapHolder set = (ReadOnlyMapHolder) iconSets.get(setName);
		if (set == null) {
			// A missing or empty set is cached too, so it is not read or logged again.
			set = new ReadOnlyMapHolder(loadIconSet(setName), ICON_COLUMNS);
			iconSets.put(setName, set);
		}
		return set;
	}

	/**
	 * Return the current key of a renamed icon key, or <b>null</b> when the
	 * key was not renamed.
	 */
	public static synchronized String lookupIconAlias(String key) {
		// Loaded once. Without the file the Properties stay empty, every lookup gives null, and
		// the file is not tried again.
		if (iconAliases == null) {
			iconAliases = new Properties();
			InputStream in = Platform.class.getResourceAsStream(ICON_FOLDER + "aliases.properties");
			if (in != null) {
				try {
					iconAliases.load(in);
				} catch (IOException e) {
					Log.logException(e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return iconAliases.getProperty(key);
	}

	private static Map loadIconSet(String setName) {
		Map icons = new LinkedHashMap();
		InputStream in = Platform.class.getResourceAsStream(ICON_FOLDER + setName + ".properties");
		if (in == null) {
			Log.error("Icon set not found: " + setName);
			return icons;
		}
		try (BufferedReader rdr = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = rdr.readLine()) != null) {
				line = line.trim();
				int sep = line.indexOf('=');
				// Skips comments, lines without '=' and lines with an empty key. The file name is
				// everything after the first '=', and the file order is kept.
				if (line.startsWith("#") || sep <= 0) {
					continue;
				}
				String file = ICON_FOLDER + setName + "/" + line.substring(sep + 1).trim();
				URL url = Platform.class.getResource(file);
				if (url != null) {
					icons.put(line.substring(0, sep).trim(), new ImageIcon(url));
				} else {
					Log.error("Icon resource not found: " + file);
				}
			}
		} catch (IOException e) {
			Log.logException(e);
		}
		return icons;
	}

	/**
	 * Return the limit of the given section type, or
	 * {@link Integer#MAX_VALUE} for a type without a limit.
	 */
	public int getLimit(String sectionType) {
		// An unlisted type gets Integer.MAX_VALUE, so it is never refused.
		int i = Arrays.asList(LIMITED_TYPES).indexOf(sectionType);
		return i < 0 ? Integer.MAX_VALUE : limits[i];
	}

	public int getZoneCount() {
		return getLimit("sectionId.zone");
	}

	public int getMapCount() {
		return getLimit("sectionId.map");
	}

	/**
	 * Return the project size limit in KB.
	 */
	public int getMemoryLimit() {
		return memoryLimit;
	}

	public boolean supportsDisplay(int width, int height) {
		for (int[] d : displays) {
			if (d[0] == width && d[1] == height) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the display size the project uses.
	 */
	public void setDisplay(int width, int height) {
		// Any size is taken. supportsDisplay tells whether the platform lists it.
		displayWidth = width;
		displayHeight = height;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * Return the width of the background images in pixels; they fill the display.
	 */
	public int getImageWidth() {
		return displayWidth;
	}

	/**
	 * Return the height of the background images in pixels; they fill the display.
	 */
	public int getImageHeight() {
		return displayHeight;
	}

	/**
	 * Return the zoom that fits the display into an image preview.
	 */
	public float getDefaultZoom() {
		// For an 800-wide display the zoom is 400 / 800 = 0.5. For 1280 it is 0.3125.
		return (float) PREVIEW_WIDTH / displayWidth;
	}

	/**
	 * Return the width of an image preview: the display at the default zoom.
	 */
	public int getWidth() {
		// At 1024x600 the zoom is 0.390625, so the preview is 400 wide and 234.375 rounds to 234
		// high.
		return Math.round(getImageWidth() * getDefaultZoom());
	}

	/**
	 * Return the height of an image preview: the display at the default zoom.
	 */
	public int getHeight() {
		return Math.round(getImageHeight() * getDefaultZoom());
	}

	/**
	 * Load a default image of the current display size, or return
	 * <b>null</b> when there is none.
	 *
	 * @param name the image file name.
	 */
	public Image loadImage(String name) {
		// For example "images/800x480/default.png".
		String path = IMAGE_FOLDER + displayWidth + "x" + displayHeight + "/" + name;
		URL url = Platform.class.getResource(path);
		if (url == null) {
			Log.error("Image resource not found: " + path);
			return null;
		}
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			Log.logException(e);
			return null;
		}
	}

	/**
	 * Return the picture of the current display, shown by an area editor
	 * until its map has an image; <b>null</b> when there is none.
	 */
	public Image getImage() {
		return loadImage(DISPLAY_IMAGE);
	}

	/**
	 * Return the first polygon of a new area editor: an empty polygon, so
	 * that it draws nothing until points are added.
	 */
	public EditablePolygon getDefaultPolygon() {
		return new EditablePolygon();
	}

	public boolean hasDoorPhone() {
		// The door phone, telephony, cameras and shared variables follow from a non-zero limit,
		// not from a feature bit.
		return getLimit("sectionId.doorStation") > 0;
	}

	public boolean hasTelephony() {
		return getLimit("sectionId.phonebookEntry") > 0;
	}

	public boolean hasCameras() {
		return getLimit("sectionId.camera") > 0;
	}

	public boolean hasSharedVars() {
		return getLimit("sectionId.sharedVarObj") > 0;
	}

	public boolean hasWebServer() {
		return (features & WEB_SERVER) != 0;
	}

	public boolean hasInputs() {
		return (features & INPUTS) != 0;
	}

	public boolean hasRoomThermostats() {
		return (features & ROOM_THERMOSTATS) != 0;
	}

	public boolean hasEncryption() {
		return (features & ENCRYPTION) != 0;
	}

	/**
	 * Platforms are equal when they have the same name.
	 */
	@Override
	public boolean equals(Object o) {
		// Only the name counts, so instances with different display sizes are equal, and hashCode
		// agrees.
		return o instanceof Platform && ((Platform) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Return the platform name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
