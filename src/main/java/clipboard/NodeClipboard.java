/*
 * Contract for a single-slot clipboard that holds one key with its string value.
 */
package clipboard;

public interface NodeClipboard {
    String getKey();

    String getValue();

    void store(String key, String value);

    void clear();

    boolean hasValue();
}
