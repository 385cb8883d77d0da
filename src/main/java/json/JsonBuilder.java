package json;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds JSON text in a buffer, one call per member: objects and arrays are
 * opened with a name (null inside arrays and for the root) and closed in
 * reverse order; the calls can be chained. Subclasses may override the
 * begin/end methods and {@link #beforeValue()} to lay the text out.
 */
public class JsonBuilder {

	/** The JSON text written so far */
	protected StringBuilder buffer;

	/** True when the current container already holds an element */
	protected boolean hasContent;

	/** The open containers, innermost last: true for an object, false for an array */
	private final List<Boolean> open = new ArrayList<Boolean>();

	public JsonBuilder() {
		// 256 is only the initial buffer capacity; the buffer grows as needed.
		this(256);
	}

	public JsonBuilder(int capacity) {
		buffer = new StringBuilder(capacity);
	}

	/**
	 * The builder is always strict: a misuse throws an IllegalStateException (a
	 * name inside an array, a missing name inside an object, an end that does
	 * not match the open container, or a number that JSON cannot hold).
	 */
	public void setStrict(boolean strict) {
	}

	public JsonBuilder beginObject(String name) {
		writeName(name);
		buffer.append('{');
		open.add(Boolean.TRUE);
		// A new container starts empty, so its first value gets no comma.
		hasContent = false;
		return this;
	}

	public JsonBuilder beginArray(String name) {
		writeName(name);
		buffer.append('[');
		open.add(Boolean.FALSE);
		hasContent = false;
		return this;
	}

	public JsonBuilder endObject() {
		// The balance check runs before anything is appended, so a misplaced end throws and leaves
		// the buffer unchanged.
		close(true);
		buffer.append('}');
		return this;
	}

	public JsonBuilder endArray() {
		close(false);
		buffer.append(']');
		return this;
	}

	public JsonBuilder put(String name, String value) {
		writeName(name);
		if (value == null) {
			buffer.append("null");
		} else {
			quote(value);
		}
		return this;
	}

	public JsonBuilder put(String name, int value) {
		writeName(name);
		buffer.append(value);
		return this;
	}

	public JsonBuilder put(String name, boolean value) {
		writeName(name);
		buffer.append(value);
		return this;
	}

	public JsonBuilder put(String name, double value) {
		// Checked before writeName so that a rejected value writes nothing. Valid values print
		// like 0.1 → "0.1" and 1e20 → "1.0E20".
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalStateException("Not a JSON number: " + name + "=" + value);
		}
		writeName(name);
		buffer.append(Double.toString(value));
		return this;
	}

	/**
	 * Adds the given strings as elements of the current array
	 */
	public JsonBuilder addValues(String[] values) {
		for (String value : values) {
			// Each value is written without a name, so the current container must be an array. A
			// null entry is written as null.
			put(null, value);
		}
		return this;
	}

	/**
	 * Called before every value written, member or array element: separates it
	 * from the previous one.
	 */
	protected void beforeValue() {
		if (hasContent) {
			buffer.append(',');
		}
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

	private void writeName(String name) {
		// At the top level no container rule applies.
		if (!open.isEmpty()) {
			boolean inObject = open.get(open.size() - 1).booleanValue();
			if (inObject && name == null) {
				throw new IllegalStateException("Missing member name");
			}
			if (!inObject && name != null) {
				throw new IllegalStateException("Member name inside an array: " + name);
			}
		}
		beforeValue();
		// Set before the value itself is written, so the next value in the same container gets a
		// comma.
		hasContent = true;
		if (name != null) {
			quote(name);
			buffer.append(':');
		}
	}

	private void close(boolean object) {
		if (open.isEmpty() || open.get(open.size() - 1).booleanValue() != object) {
			throw new IllegalStateException("Unbalanced end of " + (object ? "object" : "array"));
		}
		open.remove(open.size() - 1);
		// A closed container counts as content of its parent, so the next sibling is separated by
		// a comma.
		hasContent = true;
	}

	private void quote(String text) {
		buffer.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				buffer.append("\\\"");
				break;
			case '\\':
				buffer.append("\\\\");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			case '\t':
				buffer.append("\\t");
				break;
			case '\b':
				buffer.append("\\b");
				break;
			case '\f':
				buffer.append("\\f");
				break;
			default:
				if (c < 0x20) {
					buffer.append(String.format("\\u%04x", (int) c));
				} else {
					buffer.append(c);
				}
			}
		}
		buffer.append('"');
	}
}
