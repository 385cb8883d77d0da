package app.logic;

import app.model.FormatVersion;
import app.model.ConfigNode2;
import java.io.IOException;

public interface ConfigWriter
{
	/**
	 * Saves the configuration of the given tree
	 *
	 * @param root tree root node
	 * @throws IOException if writing fails
	 */
	public void writeTo(ConfigNode2 root) throws IOException;

	/**
	 * Writes element-specific data to the configuration sink
	 * @param node tree node
	 * @param elem the element to write
	 * @throws IOException if writing fails
	 */
	public void writeEntry(ConfigNode2 node, FormatVersion elem) throws IOException;
}
