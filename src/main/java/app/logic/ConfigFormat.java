package app.logic;

import app.AppConfig;
import app.MainController;
import image.ResourceRegistry;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Configuration file format, giving the paths of its resources and creating
 * readers and writers for it
 * 
 * Config files are identified by the header bytes "knxview config".
 *
 */
public abstract class ConfigFormat
{
	/**
	 * Returns the path of a configuration resource with the given ID 
	 * @param resId one of the PathKind constants
	 * @return the resource path as a string, or null if the format has none for this ID
	 */
	public abstract String getPath(int resId);

	/**
	 * Creates a config reader using the specified input stream
	 * @param in input stream (eg. file, url)
	 * @return an implementation of this interface
	 */
	public abstract ConfigReader createReader(InputStream in, MainController controller);

	/**
	 * Creates a config writer using the specified output
	 * @param out a file-like data sink
	 * @param resources resource registry
	 * @return an implementation of this interface
	 */
	public abstract ConfigWriter createWriter(Writer out, ResourceRegistry resources);
	
	private static final byte[] header;
	private static ConfigFormat defaultFormat;
	private static ConfigFormat legacyFormat;
	
	/**
	 * True when the application runs in development mode
	 */
	static final boolean debug = AppConfig.devMode;
	
	/**
	 * Created on first call and then reused, so every caller shares one JSON format instance.
	 */
	public static ConfigFormat getDefault()
	{
		if(defaultFormat == null) defaultFormat = new JsonConfigFormat();
		return defaultFormat;
	}

	/**
	 * The legacy XML format can only read; its createWriter throws.
	 */
	public static ConfigFormat getLegacy()
	{
		if(legacyFormat == null) legacyFormat = new XmlConfigFormat();
		return legacyFormat;
	}

	/**
	 * Returns the shared array itself, so callers must not change its bytes.
	 */
	public static byte[] getHeader()
	{
		return header;
	}
	
	static
	{
		// US-ASCII gives one byte per character, so the header is 14 bytes long.
		header = "knxview config".getBytes(Charset.forName("US-ASCII"));
	}

}
