package app.model;

/**
 * The levels of the address tree. External group addresses are KNX group
 * addresses of 2 levels (main/sub, 5+11 bits) or 3 levels
 * (main/intermediate/sub, 5+3+8 bits); internal addresses are numbers of
 * their own.
 */
public enum AddressLevel {

	/**
	 * Arguments: id, bit width of this level's part, its shift in a full address, whether it has
	 * its own address, whether it is linkable, and the reserved-name key suffix.
	 */
	ROOT("root", 0, 0, false, false, null),
	EXTERNALS2("externals", 0, 0, false, false, null),
	EXTERNALS3("externals", 0, 0, false, false, null),
	INTERNALS("internals", 0, 0, false, false, null),
	/**
	 * In both schemes the main group is the top 5 of 16 bits (shift 11). Below it come 3
	 * intermediate bits at shift 8 and 8 sub bits, or 11 sub bits with 2 levels.
	 */
	MAIN2("main", 5, 11, true, false, "subgroups"),
	MAIN3("main", 5, 11, true, false, "subgroups"),
	INTERMEDIATE3("intermediate", 3, 8, true, false, "subgroups"),
	EXTERNAL2("external", 11, 0, true, true, "broadcast"),
	EXTERNAL3("external", 8, 0, true, true, "broadcast"),
	/**
	 * An internal address is 16 bits: 0 to 65535.
	 */
	INTERNAL("internal", 16, 0, true, true, null);

	private final String id;
	private final int bitWidth;
	private final int shift;
	private final boolean address;
	private final boolean linkable;
	private final String reservedName;

	private AddressLevel(String id, int bitWidth, int shift, boolean address, boolean linkable,
			String reservedName) {
		this.id = id;
		this.bitWidth = bitWidth;
		this.shift = shift;
		this.address = address;
		this.linkable = linkable;
		this.reservedName = reservedName;
	}

	/**
	 * Return the id of the level: the model section is "group." + id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Return the level of the children of this level, or <b>null</b> when
	 * this level has no children.
	 */
	public AddressLevel getChildLevel() {
		// ROOT and the address levels EXTERNAL2, EXTERNAL3 and INTERNAL have no children.
		switch (this) {
		case EXTERNALS2:
			return MAIN2;
		case EXTERNALS3:
			return MAIN3;
		case MAIN3:
			return INTERMEDIATE3;
		case INTERMEDIATE3:
			return EXTERNAL3;
		case MAIN2:
			return EXTERNAL2;
		case INTERNALS:
			return INTERNAL;
		default:
			return null;
		}
	}

	/**
	 * Return true if the nodes of this level have an address of their own.
	 */
	public boolean hasAddress() {
		return address;
	}

	/**
	 * Return true if communication objects can be linked to the nodes of this level.
	 */
	public boolean isLinkable() {
		return linkable;
	}

	public int getBitWidth() {
		return bitWidth;
	}

	/**
	 * Return the position of this level's part in a full group address.
	 */
	public int getShift() {
		return shift;
	}

	/**
	 * Return this level's part of a full group address.
	 */
	public int extract(int fullAddress) {
		// Example: "1/2/3" is (1 << 11) | (2 << 8) | 3 = 2563. For INTERMEDIATE3, (2563 >> 8) & 7
		// = 10 & 7 = 2.
		return (fullAddress >> shift) & getMaxAddress();
	}

	/**
	 * Return the address of the node as text: the parts of its levels
	 * separated by '/', e.g. "1/2/3" or "1/2047"; "int/5" for an internal
	 * address.
	 */
	public String format(AddressNode node) {
		if (this == INTERNAL) {
			return "int/" + node.getAddress();
		}
		StringBuilder text = new StringBuilder().append(node.getAddress());
		// The walk goes up while the parent has its own address. It stops at the EXTERNALS level
		// above the main group.
		for (AddressNode p = node.getParentNode(); p != null && p.getKind().hasAddress(); p = p.getParentNode()) {
			text.insert(0, '/').insert(0, p.getAddress());
		}
		return text.toString();
	}

	public int getMaxAddress() {
		// 11 bits give 2047 and 8 bits give 255. The 0-bit levels give 0, so extract always
		// returns 0 for them.
		return (1 << bitWidth) - 1;
	}

	/**
	 * Return true if address 0 under an all-zero parent is reserved (the
	 * KNX broadcast address 0/0/0).
	 */
	public boolean isZeroReserved() {
		// This checks only the level. Whether the parents are all zero is not tested here.
		return this == EXTERNAL2 || this == EXTERNAL3;
	}

	/**
	 * Return the reason why address 0 is reserved, the key suffix of
	 * "addressDialog.reserved.".
	 */
	public String getReservedName() {
		return reservedName;
	}
}
