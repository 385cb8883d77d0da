package com.jalrerio.knxview.config.model.params;

import java.util.List;

import app.model.SectionNode;

/**
 * One side of a link between a communication object and a group address.
 * The "links" parameter lists the links of its page (when the page is a
 * link proxy) with the address and the label of each other side.
 */
public interface LinkProxy {

	/**
	 * Return the address text shown for this side of a link.
	 */
	String getFormattedAddress();

	/**
	 * Return the label shown for this side of a link.
	 */
	String getLabel();

	/**
	 * Return the tree node acting as this proxy.
	 */
	SectionNode getNode();

	/**
	 * Return the proxies of the other side linked to this one.
	 */
	List getLinks();

	/**
	 * Remove the link between this proxy and the given one, on both sides.
	 */
	void unlink(LinkProxy other);
}
