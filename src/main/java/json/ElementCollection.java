package json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A parsed JSON array. Elements hold the same kinds of values as the members
 * of a {@link JsonObject}.
 */
public final class ElementCollection implements Iterable<Object> {

	private final List<Object> elements = new ArrayList<Object>();

	/** An empty array */
	public ElementCollection() {
	}

	/**
	 * Package-private: only the parser fills an array.
	 */
	void add(Object value) {
		elements.add(value);
	}

	public int size() {
		return elements.size();
	}

	/** The element at the given index, which must be an object */
	public JsonObject get(int index) {
		// A JSON null element returns null. Any other non-object element throws
		// ClassCastException.
		return (JsonObject) elements.get(index);
	}

	/** The element at the given index as text, or the default when there is none */
	public String getString(int index, String defaultValue) {
		// Only an index past the end falls back to the default. A negative index throws.
		if (index >= elements.size()) {
			return defaultValue;
		}
		Object value = elements.get(index);
		// Nested arrays, nested objects and JSON null also give the default.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return defaultValue;
	}

	@Override
	public Iterator<Object> iterator() {
		return elements.iterator();
	}
}
