package app.model;

import app.AppConfig;
import app.MainController;
import app.i18n.Messages;
import app.platform.Platform;
import net.pelraro.StringUtil;
import xmlmodel.ConfigModel;
import xmlmodel.Section;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

/**
 * The data model for a KNX address tree
 */
public class AddressTree {

	private AddressNode rootNode;

	private AddressNode externalsNode;

	private AddressNode internalsNode;

	/** tree model that is displayed in the gui */
	private DefaultTreeModel treeModel;

	/** maps each address-node to a lookup key */
	private Map nodeIndex;

	/**
	 * -1 until build runs; build and setLevels only ever assign 2 or 3.
	 */
	private int levels = -1;

	/** the model the sections of the address nodes come from */
	private ConfigModel configModel;

	/**
	 * Constructor
	 */
	public AddressTree(ConfigModel configModel) {
		this.configModel = configModel;
		this.nodeIndex = new HashMap();
	}

	/**
	 * build the groups tree
	 */
	public final void build() {
		String levels = AppConfig.getProperty("address.levels");
		// Any value except "2", including a missing property, yields three levels.
		this.levels = (levels != null && levels.equals("2")) ? 2 : 3;

		// group registers
		this.rootNode = this.createNode(AddressLevel.ROOT, null, -1);
		AddressLevel grp = (this.levels == 2) ? AddressLevel.EXTERNALS2 : AddressLevel.EXTERNALS3;
		this.externalsNode = this.createNode(grp, null, -1);
		this.internalsNode = this.createNode(AddressLevel.INTERNALS, null, -1);
		// Externals is added first; setLevels reinserts its replacement at index 0 to keep that
		// order.
		this.rootNode.add(this.externalsNode);
		this.rootNode.add(this.internalsNode);

		// build model and index
		this.treeModel = new DefaultTreeModel(this.rootNode);
		// Keys use the encoded address, which walks the parent chain, so nodes are indexed only
		// once attached.
		this.rebuildIndex();
	}

	/**
	 * Check if this is an empty tree
	 * 
	 * @return true if the tree is not empty
	 */
	public final boolean hasNodes() {
		// Only the children of the two top-level groups count.
		if (this.externalsNode.getChildCount() == 0 && this.internalsNode.getChildCount() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Rebuild the index of group address nodes
	 */
	public final void rebuildIndex() {
		// Cleared first so keys of renamed or moved nodes do not linger; every node, including the
		// root and top-level groups, is registered.
		this.nodeIndex.clear();
		Enumeration enm = this.rootNode.preorderEnumeration();
		while (enm.hasMoreElements()) {
			AddressNode grp = (AddressNode)enm.nextElement();
			this.registerNode(grp);
		}
	}

	/**
	 * Get the number of levels of this tree
	 * 
	 * @return number of levels
	 */
	public final int getLevels() {
		return this.levels;
	}

	/**
	 * Set the number of level of this tree
	 * 
	 * @param levels
	 *            number
	 */
	public final void setLevels(int levels) {

		// check if the levels are really reset
		if (this.levels == levels) {
			// An unchanged level count returns early, so no links are copied or invalidated.
			return;
		}

		// adjust structure to new levels
		AddressNode newExternals = null;
		AddressNode mainNode2 = null;
		AddressNode midNode3 = null;
		String strLevels = null;
		switch (levels) {

		// reduce to 2 level address tree
		case 2: {
			AddressLevel grp = AddressLevel.EXTERNALS2;
			newExternals = this.createNode(grp, null, -1);
			// Builds a detached replacement subtree with insertChildNode, which fires no model
			// events.
			Enumeration e1 = this.externalsNode.children();
			while (e1.hasMoreElements()) {
				AddressNode main3Node = (AddressNode)e1.nextElement();
				mainNode2 = this.insertChildNode(newExternals, main3Node.getLabel(), main3Node.getAddress());
				Enumeration e2 = main3Node.children();
				while (e2.hasMoreElements()) {
					midNode3 = (AddressNode)e2.nextElement();
					int midAddress = midNode3.getAddress();
					int shft = AddressLevel.EXTERNAL3.getBitWidth();
					// Intermediate and sub address merge into one two-level sub address; with a
					// bit width of 8, intermediate 2 and sub 5 give (2 << 8) | 5 = 517.
					// Intermediate nodes and their labels are not carried over, only their
					// children.
					int main2MidAddress = (midAddress << shft);
					Enumeration e3 = midNode3.children();
					while (e3.hasMoreElements()) {
						AddressNode addrNode = (AddressNode)e3.nextElement();
						int address = addrNode.getAddress() | main2MidAddress;
						AddressNode node2 = this.insertChildNode(mainNode2, addrNode.getLabel(), address);
						// Links are copied, not moved; the old nodes lose theirs when the old
						// subtree is invalidated below.
						node2.copyLinksFrom(addrNode);
					}
				}
			}
			strLevels = "2";
		}
			break;

		// extend to 3 level address tree
		case 3: {
			AddressLevel grp = AddressLevel.EXTERNALS3;
			newExternals = this.createNode(grp, null, -1);
			Enumeration e1 = this.externalsNode.children();
			while (e1.hasMoreElements()) {
				AddressNode main2Node = (AddressNode)e1.nextElement();
				mainNode2 = this.insertChildNode(newExternals, main2Node.getLabel(), main2Node.getAddress());
				Enumeration e2 = main2Node.children();
				while (e2.hasMoreElements()) {
					AddressNode addrNode3 = (AddressNode)e2.nextElement();
					int address2 = addrNode3.getAddress();
					// The two-level sub address is split back into intermediate and sub parts.
					int midAddress3 = AddressLevel.INTERMEDIATE3.extract(address2);
					midNode3 = mainNode2.findChildByAddress(midAddress3);
					if (midNode3 == null) {
						// A null label makes createNode use the translated default for the level.
						midNode3 = this.insertChildNode(mainNode2, null, midAddress3);
					}
					int address3 = AddressLevel.EXTERNAL3.extract(address2);
					AddressNode addrNode4 = this.insertChildNode(midNode3, addrNode3.getLabel(), address3);
					addrNode4.copyLinksFrom(addrNode3);
				}
			}
			strLevels = "3";
		}
			break;

		default:
			// Any count other than 2 or 3 leaves the tree and the stored property untouched.
			return;
		}

		// replace children
		this.rootNode.remove(this.externalsNode);
		// Must follow the copies above, since invalidating unlinks every object from the old
		// nodes.
		this.externalsNode.invalidateAll();
		this.externalsNode = newExternals;
		this.rootNode.insert(this.externalsNode, 0);
		this.levels = levels;

		// init properties
		AppConfig.setProperty("address.levels", strLevels);

		// rebuild tree structure and index
		this.rebuildIndex();
		// One structure event for the root stands in for the per-node events insertChildNode
		// skipped.
		this.treeModel.nodeStructureChanged(this.rootNode);
	}

	/**
	 * get the tree model
	 * 
	 * @return delivers the tree model
	 */
	public final DefaultTreeModel getTreeModel() {
		return this.treeModel;
	}

	/**
	 * format the address depending on the level of the local address tree
	 * 
	 * @param address
	 *            to format
	 * @return string representation
	 */
	public final String formatAddress(int address) {
		String formatted = null;

		switch (this.levels) {
		case 2:
			int main2 = AddressLevel.MAIN2.extract(address);
			int sub2 = AddressLevel.EXTERNAL2.extract(address);
			formatted = main2 + "." + sub2;
			break;

		// Covers three levels and also the state before build, when levels is -1.
		default:
			int main3 = AddressLevel.MAIN3.extract(address);
			int mid3 = AddressLevel.INTERMEDIATE3.extract(address);
			int sub3 = AddressLevel.EXTERNAL3.extract(address);
			formatted = main3 + "." + mid3 + "." + sub3;
			break;
		}

		// return formatted
		return formatted;
	}

	/**
	 * Remove all nodes below the top-level groups of the address tree
	 */
	public final void clearGroups() {
		Enumeration enm = this.rootNode.children();
		while (enm.hasMoreElements()) {
			AddressNode node = (AddressNode)enm.nextElement();
			// Each removal shrinks the child count, so taking the first child repeatedly empties
			// the group.
			while (node.getChildCount() > 0) {
				AddressNode child = (AddressNode)node.getFirstChild();
				this.removeNode(child);
			}
		}
	}

	/**
	 * add a new group to a given parent group
	 * 
	 * @param parentNode
	 *            group node
	 * @param label
	 *            of new node
	 * @param address
	 *            of new node
	 * @return the new tree node
	 */
	public final AddressNode addChildNode(AddressNode parentNode, String label, int address) {
		AddressNode newNode = this.createNode(parentNode.getKind().getChildLevel(), label, address);
		int index = insertionIndex(parentNode, newNode);
		// Inserted through the model so the view is notified; registered only afterwards because
		// the key needs the parent chain.
		this.treeModel.insertNodeInto(newNode, parentNode, index);
		parentNode.resetSelf();
		this.registerNode(newNode);
		return newNode;
	}

	/**
	 * add a new group to a given parent group without notifying the tree model or updating the index
	 * 
	 * @param parentNode
	 *            group node
	 * @param label
	 *            of new node
	 * @param address
	 *            of new node
	 * @return the new tree node
	 */
	private AddressNode insertChildNode(AddressNode parentNode, String label, int address) {
		AddressNode newNode = this.createNode(parentNode.getKind().getChildLevel(), label, address);
		int index = insertionIndex(parentNode, newNode);
		parentNode.insert(newNode, index);
		return newNode;
	}

	/**
	 * create a new node. Does not add it to the tree
	 */
	private AddressNode createNode(AddressLevel level, String label, int address) {
		// Section and default label share the key "group." plus the level id.
		String groupName = "group." + level.getId();
		if (label == null) {
			label = Messages.translateOrDefault(groupName);
		}
		Section model = this.configModel.getSection(groupName);
		return new AddressNode(this, level, model, label, address);
	}

	/**
	 * get the index for a new child node. Preserves order of existing nodes
	 */
	private static int insertionIndex(AddressNode parent, AddressNode child) {
		int index = 0;
		int n = parent.getChildCount();
		for (int a = 0; a < n; a++) {
			AddressNode ch = (AddressNode)parent.getChildAt(a);
			// The strict comparison places a new node after all siblings with an equal or lower
			// address; children 1, 3, 5 and a new 3 give index 2. Duplicates are not rejected.
			if (child.getAddress() < ch.getAddress()) {
				break;
			}
			index++;
		}
		return index;
	}

	/**
	 * get or create the main address entry. It is safe to call this method, if the main group already exists.
	 * 
	 * @param mainLabel
	 *            label of main group
	 * @param mainAddress
	 *            main address
	 * @return the main address node
	 */
	private AddressNode findMainNode(String mainLabel, int mainAddress) {
		// Any count other than 3 uses the two-level main level.
		AddressLevel mainLevel = (levels == 3) ? AddressLevel.MAIN3 : AddressLevel.MAIN2;
		// The key built from main, mid and ext must equal the one registerNode derives from
		// getEncodedAddress for the same node.
		AddressNode mainNode = this.findRegistered(mainLevel, mainAddress, 0, 0);
		if (mainNode == null) {
			mainNode = this.addChildNode(this.externalsNode, mainLabel, mainAddress);
		}
		return mainNode;
	}

	/**
	 * get or create the intermediate address entry. It is safe to call this method, if the main and intermediate groups already exist.
	 * 
	 * @param mainLabel
	 *            label of main group
	 * @param mainAddress
	 *            main address
	 * @param midLabel
	 *            label of intermediate group
	 * @param midAddress
	 *            intermediate address
	 * @return the intermediate address node
	 */
	private AddressNode findIntermediateNode(String mainLabel, int mainAddress, String midLabel, int midAddress) {
		AddressNode mainNode = this.findMainNode(mainLabel, mainAddress);
		AddressNode midNode = this.findRegistered(AddressLevel.INTERMEDIATE3, mainAddress, midAddress, 0);
		if (midNode == null) {
			midNode = this.addChildNode(mainNode, midLabel, midAddress);
		}
		return midNode;
	}

	/**
	 * Get the address node for the given address. Creates the node if it does not exist.
	 */
	public final AddressNode getNodeByAddress(int address) {
		return getOrCreateNode(null, null, null, address);
	}

	/**
	 * get or create an address entry. It is safe to call this method, if the group already exists.
	 * 
	 * @param mainLabel
	 *            ignored, new main groups get the default label
	 * @param midLabel
	 *            ignored, new intermediate groups get the default label
	 * @param extLabel
	 *            label of external address
	 * @param address
	 *            encoded address
	 * @return the intermediate or external address node
	 */
	public final AddressNode getOrCreateNode(String mainLabel, String midLabel, String extLabel, int address) {
		int mainAddress;
		int midAddress;
		int extAddress;
		if (this.levels == 3) {
			mainAddress = AddressLevel.MAIN3.extract(address);
			midAddress = AddressLevel.INTERMEDIATE3.extract(address);
			extAddress = AddressLevel.EXTERNAL3.extract(address);
		} else {
			mainAddress = AddressLevel.MAIN2.extract(address);
			midAddress = 0;
			extAddress = AddressLevel.EXTERNAL2.extract(address);
		}
		return this.getOrCreateLeaf(null, mainAddress, null, midAddress, extLabel, extAddress);
	}

	/**
	 * get or create an address entry. It is safe to call this method, if the group already exists.
	 * 
	 * @param mainLabel
	 *            label of main group
	 * @param midLabel
	 *            label of intermediate group
	 * @param extLabel
	 *            label of external address
	 * @return the intermediate or external address node
	 */
	private AddressNode getOrCreateLeaf(String mainLabel, int mainAddress, String midLabel, int midAddress, String extLabel, int extAddress) {
		AddressLevel leafLevel = (this.levels == 3) ? AddressLevel.EXTERNAL3 : AddressLevel.EXTERNAL2;
		// Looked up with the values as passed, before any split below.
		AddressNode leafNode = this.findRegistered(leafLevel, mainAddress, midAddress, extAddress);
		if (leafNode == null) {

			// create intermediate node
			AddressNode parent = this.findMainNode(mainLabel, mainAddress);
			if (this.levels == 3) {
				if (midAddress == 0) {
					// With three levels an intermediate address of 0 means extAddress may hold
					// both parts, so it is split with the extracts used for full addresses.
					midAddress = AddressLevel.INTERMEDIATE3.extract(extAddress);
					extAddress = AddressLevel.EXTERNAL3.extract(extAddress);
				}
				// findIntermediateNode calls findMainNode again; both create only what is missing.
				parent = this.findIntermediateNode(mainLabel, mainAddress, midLabel, midAddress);
			} else if (midAddress != 0) {
				// With two levels a nonzero intermediate address is merged into the sub address as
				// setLevels(2) does.
				midAddress = midAddress << AddressLevel.EXTERNAL3.getBitWidth();
				extAddress = (midAddress | extAddress);
			}

			// create leaf
			leafNode = this.addChildNode(parent, extLabel, extAddress);
		}
		return leafNode;
	}

	/**
	 * get an internal address node
	 * 
	 * @param groupLabel
	 *            label of group
	 * @param address
	 *            address of group
	 * @return new or old group node
	 */
	public final AddressNode getOrCreateGroup(String groupLabel, int address) {
		String key2 = keyOf(AddressLevel.INTERNAL, address);
		AddressNode groupNode = (AddressNode)this.nodeIndex.get(key2);
		if (groupNode == null) {
			// Internal groups are created directly under the internals node, looked up by their
			// plain address.
			groupNode = this.addChildNode(this.internalsNode, groupLabel, address);
		}
		return groupNode;
	}

	/**
	 * Remove a group node from this address tree.
	 * 
	 * @param termNode
	 *            the node to remove
	 */
	public final void removeNode(AddressNode termNode) {

		// check level
		if (!termNode.getKind().hasAddress()) {
			// Top-level groups have no address and are never removed.
			return;
		}

		// Objects are unlinked first, the subtree is unregistered while still attached because
		// keys walk the parent chain, and the parent is read before removal clears it.
		termNode.invalidateAll();
		this.unregisterNode(termNode);
		AddressNode parent = (AddressNode)termNode.getParent();
		this.treeModel.removeNodeFromParent(termNode);
		parent.resetTree();
	}

	/**
	 * Get a list of all nodes that are actually addressable
	 * 
	 * @return the list of nodes
	 */
	public final List getLeafNodes() {
		List nodes = new ArrayList();
		Enumeration enm = this.rootNode.preorderEnumeration();
		while (enm.hasMoreElements()) {
			AddressNode node = (AddressNode)enm.nextElement();
			// A main or intermediate group without children is a leaf and is included too.
			if (node.isLeaf() && node.getKind().hasAddress()) {
				AddressQuery query = new AddressQuery(node);
				nodes.add(query);
			}
		}
		return nodes;
	}

	/**
	 * Translate a nodeQuery into an actual node. Does auto-reconfigure the address tree if neccessary.
	 * 
	 * @param query
	 *            to resolve
	 * @return node that matches this query
	 */
	public final AddressNode resolveQuery(AddressQuery query) {
		if (query == null) {
			return null;
		} else if (query.internal) {

			// its internal
			return this.getOrCreateGroup(query.label, query.address);

		}

		int queryLevels = query.levels;
		// Only an empty tree adopts the query's level count; otherwise the tree keeps its own.
		if (!this.hasNodes()) {

			// auto-configure local address tree
			this.setLevels(queryLevels);
		}

		// -1 stands for a "*" in the imported key. && binds tighter than ||, so these are two
		// separate cases.
		if (query.levels == 3 && query.midAddress == -1 || query.levels == 2 && query.address == -1) {

			// create new MAIN node
			return this.findMainNode(query.mainLabel, query.mainAddress);

		} else if (query.levels == 3 && query.midAddress != -1 && query.address == -1) {

			// create new INTERMEDIATE node
			return this.findIntermediateNode(query.mainLabel, query.mainAddress, query.midLabel, query.midAddress);

		} else {

			// get or create the address node
			return this.getOrCreateLeaf(query.mainLabel, query.mainAddress, query.midLabel, query.midAddress,
					query.label, query.address);
		}
	}

	private void registerNode(AddressNode grpNode) {
		int address = grpNode.getEncodedAddress();
		String key = keyOf(grpNode.getKind(), address);
		// A later node with the same key replaces the earlier entry.
		this.nodeIndex.put(key, grpNode);
	}

	private AddressNode findRegistered(AddressLevel level, int main, int mid, int ext) {
		int address = encodeAddress(main, mid, ext);
		String key = keyOf(level, address);
		return (AddressNode)this.nodeIndex.get(key);
	}

	private void unregisterNode(AddressNode grpNode) {
		Enumeration en = grpNode.children();
		while (en.hasMoreElements()) {
			AddressNode ch = (AddressNode)en.nextElement();
			this.unregisterNode(ch);
		}
		String key = keyOf(grpNode.getKind(), grpNode.getEncodedAddress());
		this.nodeIndex.remove(key);
	}

	private static String keyOf(AddressLevel level, int address) {
		// Level name and number are joined without separator, e.g. EXTERNAL3 and 517 give
		// "EXTERNAL3517".
		return level.name() + address;
	}

	private static int encodeAddress(int main, int mid, int ext) {
		// Uses the three-level shifts for both tree shapes.
		return (main << AddressLevel.MAIN3.getShift()) | (mid << AddressLevel.INTERMEDIATE3.getShift()) | ext;
	}

	/**
	 * detect the version of the given config model
	 * 
	 * @param config
	 *            to check
	 * @param appType
	 *            platform the config is made for
	 * @return version of this config
	 */
	static FormatVersion detectVersion(SectionNode config, Platform appType) {
		// Checks run from the newest format down; the first match decides.
		boolean newer = false;
		String lastRestricted = null;

		// door phones with differing video restrictions
		Map sections = config.getChildMap();
		SectionNode doorPhone = (SectionNode)sections.get("sectionId.doorPhone");
		Iterator e1 = doorPhone.iterateChildren().iterator();
		loop: while (e1.hasNext()) {
			SectionNode comp = (SectionNode)e1.next();
			if (comp instanceof CommObject) {
				continue;
			}
			String restricted = (String)comp.getParamValue("restrictVideo");
			if (lastRestricted == null) {
				lastRestricted = restricted;
			} else if (!lastRestricted.equals(restricted)) {
				newer = true;
				break loop;
			}
		}

		if (!newer) {
			// video restricted to calls
			if ("oncall".equals(lastRestricted)) {
				newer = true;
			} else if ("generic".equals(doorPhone.getParamValue("type"))) {
				// generic door phones with RFC DTMF
				Iterator e2 = doorPhone.iterateChildren().iterator();
				loopDtmf: while (e2.hasNext()) {
					SectionNode button = (SectionNode)e2.next();
					String method = (String)button.getParamValue("dtmfMethod");
					if ("rfc".equals(method)) {
						newer = true;
						break loopDtmf;
					}
				}
			}
		}

		if (newer) {
			return FormatVersion.V4_5;
		}

		// any theme except the light one, or advanced input and component options
		SectionNode ui = (SectionNode)sections.get("sectionId.ui");
		String gridTheme = (String)ui.getParamValue("theme");
		boolean advanced;
		// Any theme other than "light", including none, is advanced without further checks.
		if ("light".equals(gridTheme)) {
			advanced = false;

			// check the inputs for advanced options
			SectionNode inputGrp = (SectionNode)sections.get("sectionId.inputs");
			Iterator e2 = inputGrp.iterateChildren().iterator();
			loop: while (e2.hasNext()) {
				SectionNode input = (SectionNode)e2.next();
				String inputType = (String)input.getParamValue("type");
				if ("pushbutton".equals(inputType)) {
					// These flags are unboxed directly, so they must be set on every input of this
					// type.
					if ((Boolean)input.getParamValue("pbLockObj")) {
						advanced = true;
						break loop;
					}
					String[] preActions = new String[] { "shortPress.", "longPress." };
					for (int a = 0; a < preActions.length; a++) {
						String preAction = preActions[a];
						String action = (String)input.getParamValue(preAction + "actType");
						if (!("none".equals(action) || "binary".equals(action))) {
							advanced = true;
							break loop;
						}
					}
				} else if ("switch".equals(inputType)) {
					if ((Boolean)input.getParamValue("swLockObj") || (Boolean)input.getParamValue("reportInit")) {
						advanced = true;
						break loop;
					}
				} else {
					// check for advanced options in environment sensors
					if ((Boolean)input.getParamValue("tempEnabled")) {

						// error object
						Object node = input.getChild("general.input.obj.temp.error");
						if (node != null) {
							advanced = true;
							break loop;
						}

						// send period or threshold changed
						Number period = (Number)input.getParamValue("sendPeriod");
						Number deadband = (Number)input.getParamValue("sendThresh");
						// Period 0 and threshold 1 are the only values treated as basic.
						if (period.intValue() != 0 || deadband.intValue() != 1) {
							advanced = true;
							break loop;
						}

						// alarm function is not off
						Object mode = input.getParamValue("alarmFn");
						if (!mode.equals("off")) {
							advanced = true;
							break loop;
						}
					}
				}
			}

			// check the page components for extended color, rotary and dial components
			if (!advanced) {
				SectionNode pageGrp = (SectionNode)sections.get("sectionId.pages");
				Iterator e3 = pageGrp.iterateChildren().iterator();
				loopPages: while (e3.hasNext()) {
					SectionNode page = (SectionNode)e3.next();
					for (Iterator e4 = page.iterateChildren().iterator(); e4.hasNext();) {
						SectionNode row = (SectionNode)e4.next();
						for (Iterator e5 = row.iterateChildren().iterator(); e5.hasNext();) {
							SectionNode component = (SectionNode)e5.next();
							String type = component.getKey();
							if ("componentId.color".equals(type)
									&& (((Boolean)component.getParamValue("hasWhiteCh")).booleanValue()
											|| !"none".equals(component.getParamValue("auxButton"))
											|| "6bytes".equals(component.getParamValue("objType")))) {
								advanced = true;
								break loopPages;
							} else if ("componentId.rotary".equals(type)) {
								advanced = true;
								break loopPages;
							} else if ("componentId.indicator".equals(type) && "dial".equals(component.getParamValue("subtype"))) {
								advanced = true;
								break loopPages;
							}
						}
					}
				}
			}
		} else {
			advanced = true;
		}

		if (advanced) {
			return FormatVersion.V4_4;
		}

		// check, if there are any extended features of the new lines
		if (needsExtendedFeatures(config)) {
			return FormatVersion.V4_3;
		}

		// if this is a client model, we simulate new version
		if (Platform.CLIENT.equals(appType)) {
			return FormatVersion.V4_2;
		}

		// check, if new features of in the legacy lines are
		// used and configurable
		if (needsLegacyFormat(config)) {
			return FormatVersion.V4_1;
		}

		// set usual version
		return FormatVersion.V4_0;
	}

	private static boolean needsExtendedFeatures(SectionNode config) {

		// room thermostats and many alarms
		Map sections = config.getChildMap();
		SectionNode roomThermostats = (SectionNode)sections.get("sectionId.roomThermostats");
		if (roomThermostats.getChildCount() > 0) {
			return true;
		}
		SectionNode security = (SectionNode)sections.get("sectionId.security");
		SectionNode alarms = (SectionNode)security.getChildMap().get("sectionId.alarms");
		// 65 or more alarms need the extended format.
		if (alarms.getChildCount() > 64) {
			return true;
		}

		// single gestures disabled
		SectionNode ui = (SectionNode)sections.get("sectionId.ui");
		Boolean withGestures = (Boolean)ui.getParamValue("gestures");
		if (withGestures.booleanValue()) {
			// Single gestures matter only while gestures are enabled; one disabled gesture is
			// enough.
			String[] gestures = { "gestures.u", "gestures.d", "gestures.l", "gestures.r", "gestures.m" };
			for (int a = 0; a < gestures.length; a++) {
				Boolean allowed = (Boolean)ui.getParamValue(gestures[a]);
				if (!allowed.booleanValue()) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean needsLegacyFormat(SectionNode config) {

		// check content
		SectionTree project = MainController.getInstance().getProject();
		// Counts come from the project held by MainController, not from the config passed in.
		SectionCounts counts = project.getSectionCounts();
		// Each count is checked on its own; 33 of any one kind is enough.
		if (counts.getCount("sectionId.scene") > 32) {
			return true;
		} else if (counts.getCount("sectionId.sceneObj") > 32) {
			return true;
		} else if (counts.getCount("sectionId.timerChannel") > 32) {
			return true;
		} else if (counts.getCount("sectionId.alarm") > 32) {
			return true;
		}

		// check all buttons
		Map sections = config.getChildMap();
		SectionNode pageGrp = (SectionNode)sections.get("sectionId.pages");
		Iterator e1 = pageGrp.iterateChildren().iterator();
		while (e1.hasNext()) {
			SectionNode page = (SectionNode)e1.next();
			Iterator e2 = page.iterateChildren().iterator();
			while (e2.hasNext()) {
				SectionNode row = (SectionNode)e2.next();
				Iterator e3 = row.iterateChildren().iterator();
				while (e3.hasNext()) {
					SectionNode component = (SectionNode)e3.next();
					String type = component.getKey();
					String subtype = (String)component.getParamValue("subtype");
					String image = (String)component.getParamValue("status");
					if ("componentId.indicator".equals(type)) {
						if ("enum".equals(subtype)) {
							return true;
						}
					} else if ("componentId.pushButton".equals(type)) {
						if ("binary".equals(subtype)
								&& ("fixedIcon".equals(image) || "fixedText".equals(image))) {
							return true;
						} else if ("choice".equals(subtype)) {
							Object dpt = component.getParamValue("dpt");
							if ("DPT1".equals(dpt)) {
								return true;
							}
						} else if ("scene".equals(subtype)) {
							Object icon = component.getParamValue("attrib.parameter.id.icono");
							if (!"iconScene".equals(icon)) {
								return true;
							}
						}
					}
				}
			}
		}

		// check for DTMF actions of the door phones
		SectionNode doorPhone = (SectionNode)sections.get("sectionId.doorPhone");
		Iterator e4 = doorPhone.iterateChildren().iterator();
		while (e4.hasNext()) {
			SectionNode comp = (SectionNode)e4.next();
			if (comp instanceof CommObject) {
				continue;
			}
			String dtmf1 = (String)comp.getParamValue("action1Dtmf");
			String dtmf2 = (String)comp.getParamValue("action2Dtmf");
			// A DTMF string in either action is enough.
			if (!StringUtil.isEmpty(dtmf1) || !StringUtil.isEmpty(dtmf2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Read the content of a tab separated file to a new list of node queries.
	 * 
	 * @param stream
	 *            source stream
	 * @param unicode
	 *            true, if this file is unicode. If true, set UTF-8 encoding.
	 * @return the list of node queries
	 * 
	 * @throws IOException
	 *             on error
	 */
	public static List readQueries(InputStream stream, boolean unicode) throws IOException {

		// open data source
		BufferedReader rdr = null;
		try {
			// Without the unicode flag the platform default charset is used.
			rdr = new BufferedReader(unicode ? new InputStreamReader(stream, "UTF8") : new InputStreamReader(stream));

			// skip header
			rdr.readLine();

			// read data lines
			List queries = new ArrayList(30);
			String dataLine;
			// The first line was consumed as a header; an empty stream yields an empty list.
			while ((dataLine = rdr.readLine()) != null) {
				AddressQuery query = parseLine(dataLine);
				if (query != null) {
					// Lines that parseLine rejects are skipped without notice.
					queries.add(query); // correct query
				}
			}
			return queries;

		} finally {
			if (rdr != null) {
				try {
					// A failing close is ignored so it does not replace the result or an earlier
					// exception.
					rdr.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static AddressQuery parseLine(String dataLine) {
		try {
			String[] columns = dataLine.split("\t");
			if (columns.length < 2) {
				return null;
			}
			String keyName = columns[0];
			String label = columns[1];
			// Internal keys have no dot and take their number from the second slash-separated
			// part, e.g. "int/7" gives 7.
			if (keyName.startsWith("int") && keyName.indexOf('.') == -1) {
				String[] parts = keyName.split("/");
				if (parts.length < 2) {
					return null; // invalid internal address
				}
				int id = Integer.parseInt(parts[1]);
				return new AddressQuery(new String[] { label }, new int[] { id }, keyName, true);
			}
			// External keys name the groups by dots and end in slash-separated numbers:
			// "Main.Mid.1/2/3" with label "Lamp" gives labels Main, Mid, Lamp and numbers 1, 2, 3.
			String[] strKeys = keyName.split("[.]");
			int res = strKeys.length;
			if (res == 2 || res == 3) {
				String keys = strKeys[res - 1];
				strKeys[res - 1] = label;

				// parse the keys as ints
				String[] strIntKeys = keys.split("/");
				// Needs one number per level; "Main.1/2/3" is rejected.
				if (strIntKeys.length != res) {
					return null; // invalid separator
				}
				int[] key = new int[res];
				for (int a = 0; a < res; a++) {
					// -1 marks a "*" wildcard.
					key[a] = -1;
					try {
						if (!"*".equals(strIntKeys[a])) {
							key[a] = Integer.parseInt(strIntKeys[a]);
						}
					} catch (NumberFormatException e) {
						return null; // only "*" stands for any number
					}
				}

				// build address part items
				return new AddressQuery(strKeys, key, keys, false); // this is a correct query
			} else {
				return null; // invalid format
			}
		} catch (Exception ignore) {
		}
		return null;
	}
}
