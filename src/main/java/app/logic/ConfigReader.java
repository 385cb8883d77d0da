package app.logic;

import app.model.SectionNode;
import java.io.IOException;
import java.util.Map;

/**
 * Reads an application configuration from an input source
 * 
 */
public interface ConfigReader
{
	/**
	 * Loads values from the configuration source
	 * @param root reference to root node of model tree
	 */
	public void readFrom(SectionNode root) throws IOException;

	/**
	 * Applies configuration values to the given node
	 * @param node the node to configure
	 */
	public void applyTo(SectionNode node) throws IOException;

	/**
	 * Returns the loaded values as a map
	 * @return the map of values
	 */
	public Map asMap();
}
