package com.jalrerio.knxview.config.model.params;

/**
 * A node that communication objects can be linked to.
 */
public interface LinkTarget {

	/**
	 * Return the class of the nodes that can be linked to this one, or
	 * <b>null</b> when nothing can be linked to it.
	 */
	Class getLinkableClass();
}
