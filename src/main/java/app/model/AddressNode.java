package app.model;

import com.jalrerio.knxview.config.model.params.LinkProxy;
import com.jalrerio.knxview.config.model.params.LinkTarget;
import xmlmodel.Section;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * A group node of the address tree
 */
public class AddressNode extends SectionNode implements LinkProxy, LinkTarget {

	private AddressTree tree;

	private AddressLevel level;

	private int address;

	private String label;

	/**
	 * Holds CommObject entries only; the casts below throw on anything else.
	 */
	private List links;

	/**
	 * Constructor
	 */
	public AddressNode(AddressTree tree, AddressLevel level, Section model, String label, int address) {
		super(model);
		this.links = new ArrayList(0);
		this.label = label;
		this.address = address;
		this.tree = tree;
		this.level = level;
	}

	/**
	 * Get the encoded level of this group node
	 * 
	 * @return level enum
	 */
	public final AddressLevel getKind() {
		return this.level;
	}

	/**
	 * get the data size of the communication objects linked to this node
	 * 
	 * @return the size of the first linked object, or null if unbound
	 */
	public final DataSize getLinkedDataSize() {
		if (this.links.isEmpty()) {
			return null;
		}
		// Only the first link is consulted; the data sizes of further links are not compared.
		CommObject object = (CommObject)this.links.get(0);
		return object.getDataSize();
	}

	/**
	 * add a link to the address node
	 * 
	 * @param link
	 *            to add
	 */
	public final void addLink(CommObject link) {
		this.links.add(link);
	}

	/**
	 * remove a link from the address node
	 * 
	 * @param link
	 *            to remove
	 */
	public final void removeLink(CommObject link) {
		this.links.remove(link);
	}

	/**
	 * copy all links from the given address node
	 * 
	 * @param srcNode
	 *            node to copy links from
	 */
	public final void copyLinksFrom(AddressNode srcNode) {
		Iterator e1 = srcNode.links.iterator();
		while (e1.hasNext()) {
			CommObject link = (CommObject)e1.next();
			// The object learns about this node before it is added here, so both sides hold the
			// link. The source node's list is left unchanged.
			link.addAddress(this);
			this.addLink(link);
		}
		return;
	}

	/**
	 * Invalidate this node and detach all linked communication objects
	 */
	@Override
	public final void invalidateAll() {
		// Runs when a node is discarded, such as the old externals subtree in
		// AddressTree.setLevels after its links were copied to new nodes.
		super.invalidateAll();
		Iterator e1 = this.links.iterator();
		while (e1.hasNext()) {
			CommObject link = (CommObject)e1.next();
			link.unlinkFrom(this);
		}
		return;
	}

	/**
	 * get this address
	 * 
	 * @return group address
	 */
	public final int getAddress() {
		return this.address;
	}

	/**
	 * Checks, if this is an internal communication node
	 * 
	 * @return has addresses
	 */
	public final boolean isInternal() {
		if (this.level == AddressLevel.INTERNAL) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this node represents an addressable external communication group or an internal node
	 * 
	 * @return true, if its an addressable level
	 */
	public final boolean isAddressable() {
		return this.level.isLinkable();
	}

	/**
	 * Get the textual representation of this address node
	 * 
	 * @return display string
	 */
	@Override
	public String toString() {
		// Top-level nodes are created with address -1 and show only their label; address 5 with
		// label "Lights" shows "5 Lights".
		if (this.address >= 0) {
			return this.address + " " + this.label;
		}
		return this.label;
	}

	/**
	 * Check if a child element with the given address exists
	 * 
	 * @param childAddress
	 *            to check
	 * 
	 * @return true if this child exists
	 */
	public final boolean hasChildAt(int childAddress) {
		AddressNode child = this.findChildByAddress(childAddress);
		if (child != null) {
			return true;
		}
		return false;
	}

	/**
	 * get a node with the given address
	 * 
	 * @param childAddress
	 *            of child node
	 * 
	 * @return child node
	 */
	public final AddressNode findChildByAddress(int childAddress) {
		Enumeration en = this.children();
		while (en.hasMoreElements()) {
			AddressNode node = (AddressNode)en.nextElement();
			// Compares the local address of direct children only, not their full address.
			if (node.address == childAddress) {
				return node;
			}
		}
		return null;
	}

	/**
	 * reset the address
	 * 
	 * @param newLabel
	 *            label
	 * @param newAddress
	 *            address
	 */
	public final void update(String newLabel, int newAddress) {
		this.label = newLabel;
		this.address = newAddress;
		// The index keys derive from the address, so the index must be rebuilt before the model is
		// told to repaint the node.
		this.tree.rebuildIndex();
		DefaultTreeModel model = this.tree.getTreeModel();
		model.nodeChanged(this);
		this.fireChanged();
		return;
	}

	/**
	 * get the parent group node
	 * 
	 * @return parent group node
	 */
	public final AddressNode getParentNode() {
		return (AddressNode)this.getParent();
	}

	/**
	 * get the shifted full address of this node
	 * 
	 * @return address
	 */
	public final int getEncodedAddress() {
		if (this.getKind().hasAddress()) {
			int fullAddress = this.getFullAddress();
			return fullAddress << this.getKind().getShift();
		}
		return -1;
	}

	/**
	 * Get a canonical key
	 */
	public final String getKeyName() {
		if (this.getKind().hasAddress()) {
			return this.getKind().format(this);
		} else {
			return "-1";
		}
	}

	/**
	 * get the full address
	 * 
	 * @return address
	 */
	public final int getFullAddress() {
		if (this.level.hasAddress()) {
			AddressNode parent = this.getParentNode();
			// Recursion stops at the first ancestor whose level has no address, which contributes
			// 0, so an addressed level always needs a parent. Parent full address 1, bit width 3
			// and own address 2 give (1 << 3) | 2 = 10. The own address must fit the bit width or
			// it overlaps the parent's bits.
			return (parent.getFullAddress() << this.level.getBitWidth()) | this.address;
		} else {
			return 0;
		}
	}

	/**
	 * check if there are more address levels
	 * 
	 * @return next level available
	 */
	public final boolean hasSubgroups() {
		AddressNode zeroChild = this.findChildByAddress(0);
		if (zeroChild != null) {
			if (zeroChild.level.isLinkable() || zeroChild.hasSubgroups()) {
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////
	// LinkProxy INTERFACE
	// ////////////////////////////////////////////////////////

	/**
	 * get the formatted address
	 * 
	 * @return formatted address
	 */
	@Override
	public final String getFormattedAddress() {
		return this.getKeyName();
	}

	/**
	 * get the label
	 * 
	 * @return label
	 */
	@Override
	public final String getLabel() {
		return this.label;
	}

	/**
	 * get the UI node acting as a LinkProxy
	 * 
	 * @return this node
	 */
	@Override
	public final SectionNode getNode() {
		return this;
	}

	/**
	 * get all links to this proxy
	 * 
	 * @return links
	 */
	@Override
	public final List getLinks() {
		return this.links;
	}

	/**
	 * unlink the given communication object from this proxy
	 * 
	 * @param proxy
	 *            to remove
	 */
	@Override
	public final void unlink(LinkProxy proxy) {
		// The proxy must be a CommObject or the cast throws. The link is removed here before the
		// object drops its side.
		CommObject commObj = (CommObject)proxy;
		this.removeLink(commObj);
		commObj.unlinkFrom(this);
		this.fireReset();
		return;
	}

	// ////////////////////////////////////////////////////////
	// LinkTarget INTERFACE
	// ////////////////////////////////////////////////////////

	@Override
	public final Class getLinkableClass() {
		// null means nothing can be linked to this level.
		if (this.level.isLinkable()) {
			return CommObject.class;
		} else {
			return null;
		}
	}
}
