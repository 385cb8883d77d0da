package app.logic;

import app.model.FormatVersion;
import app.model.ConfigNode2;
import java.io.IOException;

public interface ConfigWriter
{
	/**
	 * Saves one node of the tree: its type and its data
	 *
	 * @param node the node to write
	 * @throws IOException if writing fails
	 */
	public void writeNode(ConfigNode2 node) throws IOException;

	/**
	 * Writes the project configuration entry to the configuration sink
	 * @param root tree root node
	 * @param version the format version the project needs, with its minimum firmware
	 * @throws IOException if writing fails
	 */
	public void writeEntry(ConfigNode2 root, FormatVersion version) throws IOException;
}
