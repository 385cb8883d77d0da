package app.logic;

/**
 * Kinds of resource inside a project archive, passed to
 * {@link ConfigFormat#getPath(int)}, which gives each its path in the format
 */
public final class PathKind
{
	/** The project configuration file */
	public static final int CONFIG = 1;

	/** The folder holding the background images (a path prefix) */
	public static final int IMAGES = 2;

	/** The group address list, UTF-8 */
	public static final int ADDRESSES = 3;

	/** The group address list in the platform charset, as older versions read it */
	public static final int LEGACY = 4;

	/**
	 * This class only holds constants: the kinds are passed as plain ints 1 to 4.
	 */
	private PathKind()
	{
	}
}
