package app.model;

/**
 * One address line of an address list import or export (tab separated, as
 * {@link AddressTree#readQueries} reads it): <code>Main.Middle.m/i/e</code>
 * (3 levels), <code>Main.m/e</code> (2 levels) or <code>int/n</code>
 * (internal), then the label. A part written "*" is -1: a 3-level line with
 * no middle part stands for a main group, one with no sub part for an
 * intermediate group (a 2-level line with no sub part for a main group).
 */
public final class AddressQuery {

	/** true for an internal address */
	public boolean internal;

	/** the label of the address (of the group for a group line) */
	public String label;

	/** the sub address; the internal address */
	public int address;

	/** number of levels: 3, 2 or 1 (internal) */
	public int levels;

	public String mainLabel;

	public int mainAddress;

	public String midLabel;

	/** the intermediate address; always 0 with 2 levels */
	public int midAddress;

	/** the address parts as text, e.g. "1/2/3", "1/*" or "int/5" */
	public String keyName;

	/**
	 * Build a query from the parts of a line.
	 *
	 * @param labels   the labels, from the main group to the address
	 * @param keys     the address parts in the same order, -1 for "*"
	 * @param keyName  the address parts as text
	 * @param internal true for an internal address
	 */
	public AddressQuery(String[] labels, int[] keys, String keyName, boolean internal) {
		this.internal = internal;
		this.keyName = keyName;
		// There is one label per level: 3, 2, or 1 for an internal address.
		this.levels = labels.length;
		this.label = labels[labels.length - 1];
		// The last key is the address, -1 when it was written "*".
		this.address = keys[keys.length - 1];
		if (!internal) {
			this.mainLabel = labels[0];
			this.mainAddress = keys[0];
			if (levels == 3) {
				this.midLabel = labels[1];
				// With 2 levels, midLabel stays null and midAddress stays 0.
				this.midAddress = keys[1];
			}
		}
	}

	/**
	 * Build the query of a node of the address tree: an address, or a main
	 * or intermediate group without children.
	 */
	public AddressQuery(AddressNode leaf) {
		AddressLevel kind = leaf.getKind();
		this.internal = leaf.isInternal();
		this.label = leaf.getLabel();
		if (internal) {
			this.levels = 1;
			this.address = leaf.getAddress();
			this.keyName = kind.format(leaf);
			return;
		}
		AddressNode main = leaf;
		int mid = -1;
		int sub = -1;
		// Only an address node has a sub part. For a group node, sub stays -1 and is written "*".
		if (kind == AddressLevel.EXTERNAL2 || kind == AddressLevel.EXTERNAL3) {
			sub = leaf.getAddress();
			main = leaf.getParentNode();
		}
		// An intermediate group, either the node itself or the parent of an address, gives the
		// middle part; main then moves up to its main group.
		if (main.getKind() == AddressLevel.INTERMEDIATE3) {
			this.midLabel = main.getLabel();
			mid = main.getAddress();
			main = main.getParentNode();
		}
		// The line has 3 levels when the top group is MAIN3, and 2 otherwise.
		this.levels = (main.getKind() == AddressLevel.MAIN3) ? 3 : 2;
		this.mainLabel = main.getLabel();
		this.mainAddress = main.getAddress();
		this.midAddress = (levels == 3) ? mid : 0;
		this.address = sub;
		this.keyName = mainAddress + "/" + (levels == 3 ? part(midAddress) + "/" : "") + part(address);
	}

	private static String part(int key) {
		return key == -1 ? "*" : String.valueOf(key);
	}

	private static String text(String label) {
		return label == null ? "" : label;
	}

	/**
	 * Return the line of this query, as {@link AddressTree#readQueries} reads it.
	 */
	public String toLine() {
		if (internal) {
			return keyName + "\t" + text(label);
		}
		// Example: "Lights.Floor.1/2/3" then a tab and the label. A null label is written as empty
		// text.
		return text(mainLabel) + "." + (levels == 3 ? text(midLabel) + "." : "") + keyName + "\t" + text(label);
	}
}
