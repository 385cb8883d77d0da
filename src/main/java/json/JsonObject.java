package json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed JSON object. Members hold String, Integer, Long, Double, Boolean,
 * JsonObject, ElementCollection or null (JSON null). The getters return null
 * (false, or the given default) when a member is absent or of another kind.
 */
public final class JsonObject {

	/**
	 * Insertion order follows the document. A repeated name keeps its first position but takes the
	 * later value.
	 */
	private final Map<String, Object> members = new LinkedHashMap<String, Object>();

	JsonObject() {
	}

	void put(String name, Object value) {
		members.put(name, value);
	}

	/** The raw member value, or null */
	public Object get(String name) {
		// Null means either an absent member or JSON null; containsKey tells the two apart.
		return members.get(name);
	}

	/** The member as text: a string, or the text of a number or boolean */
	public String getString(String name) {
		Object value = members.get(name);
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			// Numbers use their Java text, so Integer 5 gives "5" and Double 5.0 gives "5.0".
			return value.toString();
		}
		return null;
	}

	public JsonObject getObject(String name) {
		Object value = members.get(name);
		return (value instanceof JsonObject) ? (JsonObject) value : null;
	}

	public ElementCollection getArray(String name) {
		Object value = members.get(name);
		return (value instanceof ElementCollection) ? (ElementCollection) value : null;
	}

	public boolean isArray(String name) {
		return members.get(name) instanceof ElementCollection;
	}

	public boolean containsKey(String name) {
		return members.containsKey(name);
	}

	public boolean hasKey(String name) {
		return members.containsKey(name);
	}

	/** True when the member is present and not JSON null */
	public boolean hasValue(String name) {
		// False both for an absent member and for JSON null.
		return members.get(name) != null;
	}

	public Number getNumber(String name) {
		Object value = members.get(name);
		return (value instanceof Number) ? (Number) value : null;
	}

	public int getInt(String name) {
		// An absent or null member throws NullPointerException, and a non-number throws
		// ClassCastException. A Long or Double is narrowed by intValue.
		return ((Number) members.get(name)).intValue();
	}

	public int getIntOrDefault(String name, int defaultValue) {
		Number value = getNumber(name);
		return (value != null) ? value.intValue() : defaultValue;
	}

	/** The member as a double, 0 when it is absent */
	public double getDouble(String name) {
		Number value = getNumber(name);
		// Also 0 for JSON null and for non-numeric members.
		return (value != null) ? value.doubleValue() : 0;
	}

	/** True only when the member is the JSON literal true */
	public boolean getBoolean(String name) {
		// The string "true" gives false; only a Boolean member counts.
		return Boolean.TRUE.equals(members.get(name));
	}
}
