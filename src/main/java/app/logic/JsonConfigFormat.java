/*
 * Maps PathKind resource IDs to relative paths for the JSON format, and creates the JSON loader
 * and the project writer.
 */
package app.logic;

import app.MainController;
import image.ResourceRegistry;
import java.io.InputStream;
import java.io.Writer;

/**
 * Factory creating instances of ConfigReader and ConfigWriter for the JSON format
 *
 */
final class JsonConfigFormat extends ConfigFormat
{
	@Override
	public final String getPath(int fileType)
	{
		switch(fileType)
		{
			case PathKind.CONFIG:
				return "config.json";

			// The JSON format has no legacy address file, so LEGACY breaks out to the null return,
			// as any unknown ID does.
			case PathKind.LEGACY: break;

			case PathKind.ADDRESSES:
				return "addresses.utf8";

			case PathKind.IMAGES:
				return "images/";
		}
		
		return null;
	}

	@Override
	public final ConfigReader createReader(InputStream in, MainController controller)
	{
		return new JsonProjectLoader(in, controller);
	}

	@Override
	public final ConfigWriter createWriter(Writer out, ResourceRegistry registry)
	{
		return new ProjectWriter(out, registry);
	}
}
