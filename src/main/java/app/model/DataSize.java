package app.model;

/**
 * The data size of a communication object, read from the <code>size</code>
 * attribute of an <code>&lt;object&gt;</code> of the model ("1bit", "2bit",
 * "4bit", "1byte", "2bytes", "3bytes", "4bytes", "6bytes", "14bytes", ...).
 * Objects can share a group address only when their sizes are equal.
 */
public final class DataSize {

	private final int bits;

	private DataSize(int bits) {
		this.bits = bits;
	}

	/**
	 * Parse a size token: a number followed by "bit" or "byte"/"bytes".
	 *
	 * @throws IllegalArgumentException if the token is malformed.
	 */
	public static DataSize parse(String size) {
		if (size == null) {
			throw new IllegalArgumentException("Missing object size");
		}
		int unit;
		String number;
		if (size.endsWith("bytes")) {
			unit = 8;
			number = size.substring(0, size.length() - 5);
		} else if (size.endsWith("byte")) {
			unit = 8;
			number = size.substring(0, size.length() - 4);
		} else if (size.endsWith("bit")) {
			unit = 1;
			number = size.substring(0, size.length() - 3);
		} else {
			throw new IllegalArgumentException("Invalid object size " + size);
		}
		// Examples: "14bytes" gives 14 * 8 = 112 bits and "4bit" gives 4. A bad number ("xbit", or
		// "bytes" alone) throws NumberFormatException, which is an IllegalArgumentException.
		return new DataSize(Integer.parseInt(number) * unit);
	}

	/**
	 * Return true if the size is shown in bytes (eight bits or more).
	 */
	public boolean isBytes() {
		// Sizes of 8 bits or more are shown in bytes.
		return bits >= 8;
	}

	public int getBytes() {
		// Integer division: 12 bits give 1 byte.
		return bits / 8;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Return the size as written to the device: the number of bits.
	 */
	public int getSize() {
		return bits;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends on the bits alone, so "1byte" equals "8bit".
		return o instanceof DataSize && ((DataSize) o).bits == bits;
	}

	@Override
	public int hashCode() {
		return bits;
	}
}
