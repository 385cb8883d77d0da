package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.jalrerio.knxview.config.model.params.LinkProxy;

import xmlmodel.ObjectSection;

/**
 * A communication object of a section: a node of the configuration tree
 * (type "entityType.obj", labelled with its id) that is linked to group
 * addresses of the address tree. Its parameters are the size, the flags
 * <code>commObj.flag.s/c/r/w/t/u</code> and the list of its addresses.
 */
public final class CommObject extends SectionNode implements Comparable, LinkProxy {

	/** the flag letters, in the order they are written */
	private static final String FLAGS = "scrwtu";

	private final ObjectSection section;

	private List<AddressNode> addresses;

	public CommObject(ObjectSection section) {
		super(section);
		this.section = section;
		this.addresses = new ArrayList<AddressNode>();
		// All flags start from the model section's defaults. Letters not in FLAGS are ignored.
		setFlags(section.getDefaultFlags());
	}

	/**
	 * Objects are ordered by their position in the model section.
	 */
	@Override
	public int compareTo(Object o) {
		// An object of another class here throws ClassCastException.
		return getObjectIndex() - ((CommObject) o).getObjectIndex();
	}

	/**
	 * Return the data size of this object.
	 */
	public DataSize getDataSize() {
		return section.getDataSize();
	}

	/**
	 * Return the letters of the flags that are set, e.g. "crt".
	 */
	public String getFlags() {
		StringBuilder flags = new StringBuilder();
		for (int i = 0; i < FLAGS.length(); i++) {
			char flag = FLAGS.charAt(i);
			// A flag counts as set only when its parameter is Boolean TRUE. A missing or null
			// value reads as clear.
			if (Boolean.TRUE.equals(getParamValue("commObj.flag." + flag))) {
				flags.append(flag);
			}
		}
		return flags.toString();
	}

	/**
	 * Set the flags whose letters are given (in either case) and clear the others.
	 */
	public void setFlags(String flags) {
		// null clears every flag. The letters are lowercased, so "CRT" sets c, r and t.
		String set = flags == null ? "" : flags.toLowerCase();
		for (int i = 0; i < FLAGS.length(); i++) {
			char flag = FLAGS.charAt(i);
			setParamValue("commObj.flag." + flag, Boolean.valueOf(set.indexOf(flag) >= 0));
		}
	}

	/**
	 * Add an address to this object; the address side is not changed.
	 */
	public void addAddress(AddressNode address) {
		// The same address can be added twice. remove then drops only one occurrence, and
		// isLinkedTo stays true until both are gone.
		addresses.add(address);
	}

	/**
	 * Remove an address from this object; the address side is not changed.
	 */
	public void unlinkFrom(AddressNode address) {
		addresses.remove(address);
	}

	public boolean isLinkedTo(AddressNode address) {
		return addresses.contains(address);
	}

	/**
	 * Remove all links of this object, on both sides.
	 */
	public void clearAddresses() {
		for (Iterator<AddressNode> i = addresses.iterator(); i.hasNext();) {
			// Each address drops its link to this object before the list is cleared.
			i.next().removeLink(this);
		}
		addresses.clear();
	}

	public boolean hasAddresses() {
		return !addresses.isEmpty();
	}

	public List<AddressNode> getAddresses() {
		// This returns the live list, so changes to it change this object's links.
		return addresses;
	}

	/**
	 * Invalidate this object: it is removed from the project, so it is
	 * unlinked from all its addresses.
	 */
	@Override
	public void invalidateAll() {
		super.invalidateAll();
		// The base invalidation runs first, then the links are cleared on both sides.
		clearAddresses();
	}

	// ////////////////////////////////////////////////////////
	// LinkProxy INTERFACE
	// ////////////////////////////////////////////////////////

	/**
	 * Return the section this object belongs to, as shown in the tree.
	 */
	@Override
	public String getFormattedAddress() {
		// An object with no parent gives empty text.
		return getParent() == null ? "" : getParent().toString();
	}

	@Override
	public SectionNode getNode() {
		return this;
	}

	@Override
	public List getLinks() {
		return addresses;
	}

	/**
	 * Remove the link between this object and the given address node.
	 */
	@Override
	public void unlink(LinkProxy proxy) {
		AddressNode address = (AddressNode) proxy;
		unlinkFrom(address);
		// Unlike unlinkFrom, this removes the link on both sides, then resets listeners.
		address.removeLink(this);
		fireReset();
	}
}
