/*
 * Keeps one key/value pair in memory for the NodeClipboard contract; each store replaces the
 * previous pair and clear empties both.
 */
package clipboard;

public class MemoryNodeClipboard implements NodeClipboard {
    private String key, value;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void store(String key, String value) {
        this.key   = key;
        this.value = value;
    }

    @Override
    public void clear() {
        this.key   = null;
        this.value = null;
    }

    @Override
    public boolean hasValue() {
        // Only the key decides presence, so storing a null key reads as empty even when a value
        // was given.
        return key != null;
    }
}
