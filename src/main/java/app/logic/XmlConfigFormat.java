/*
 * Gives fixed paths for the XML-format resources under etc/knxview/config and creates the loader
 * for that format; creating a writer throws, so this format can only be read.
 */
package app.logic;

import app.MainController;
import image.ResourceRegistry;
import java.io.InputStream;
import java.io.Writer;

/**
 * Factory creating instances of ConfigReader for the XML format;
 * writing is not supported
 *
 */
final class XmlConfigFormat extends ConfigFormat
{
	@Override
	public final String getPath(int fileType)
	{
		switch(fileType)
		{
			case PathKind.CONFIG:
				return "etc/knxview/config/config.xml";

			case PathKind.LEGACY:
				return "etc/knxview/config/addresses.data";

			case PathKind.ADDRESSES:
				return "etc/knxview/config/addresses.utf8";

			case PathKind.IMAGES:
				return "etc/knxview/config/";
		}
		
		// Any ID other than the four cases above yields null.
		return null;
	}

	@Override
	public final ConfigReader createReader(InputStream in, MainController controller)
	{
		return new LogicFunctionsLoader(in, controller);
	}

	@Override
	public final ConfigWriter createWriter(Writer out, ResourceRegistry resources)
	{
		// This is an unchecked exception, so code that saves must use a format that can write,
		// such as the default JSON one.
		throw new RuntimeException("Not supported");
	}
}
