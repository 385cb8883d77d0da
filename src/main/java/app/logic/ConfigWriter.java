package app.logic;

import app.model.FormatVersion;
import app.model.SectionNode;
import java.io.IOException;

/**
 * Obtained from ConfigFormat.createWriter. Only the JSON format supplies one; the XML format
 * throws instead.
 */
public interface ConfigWriter
{
	/**
	 * Saves one node of the tree: its type and its data
	 *
	 * @param node the node to write
	 * @throws IOException if writing fails
	 */
	public void writeNode(SectionNode node) throws IOException;

	/**
	 * Writes the project configuration entry to the configuration sink
	 * @param root tree root node
	 * @param version the format version the project needs, with its minimum firmware
	 * @throws IOException if writing fails
	 */
	public void writeEntry(SectionNode root, FormatVersion version) throws IOException;
}
