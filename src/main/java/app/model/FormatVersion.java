package app.model;

/**
 * The format versions of a project as written for the device. The version
 * a project needs follows from the features it uses (see
 * {@link SectionTree#getFormatVersion()}); each version needs a minimum firmware.
 */
public enum FormatVersion {

	V4_0("4.0", "4.0.0"),
	V4_1("4.1", "4.1.0"),
	V4_2("4.2", "4.2.0"),
	V4_3("4.3", "4.3.0"),
	V4_4("4.4", "4.4.0"),
	V4_5("4.5", "4.5.0");

	private final String version;
	private final String minFirmware;

	private FormatVersion(String version, String minFirmware) {
		this.version = version;
		this.minFirmware = minFirmware;
	}

	/**
	 * Return the version as written to the project, "major.minor".
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Return the lowest firmware version that reads this format.
	 */
	public String getMinFirmware() {
		return minFirmware;
	}

	/**
	 * Return true if the given project version is later than the latest
	 * version this program knows.
	 *
	 * @throws IllegalArgumentException if the version is not "major.minor".
	 */
	public static boolean isLaterVersion(String version) {
		// The -1 limit keeps empty trailing parts, so "4." yields two parts and fails in parseInt
		// with NumberFormatException, an IllegalArgumentException. Null yields no parts and is
		// rejected here.
		String[] parts = version == null ? new String[0] : version.split("\\.", -1);
		if (parts.length != 2) {
			throw new IllegalArgumentException("Malformed version " + version);
		}
		int major = Integer.parseInt(parts[0]);
		int minor = Integer.parseInt(parts[1]);
		// The latest version is the last constant, so new versions must be appended in order. With
		// V4_5 last, "4.6" and "5.0" are later, and "4.5" is not.
		String[] latest = values()[values().length - 1].version.split("\\.");
		int latestMajor = Integer.parseInt(latest[0]);
		int latestMinor = Integer.parseInt(latest[1]);
		return major > latestMajor || (major == latestMajor && minor > latestMinor);
	}
}
