/*
 * Serializable key/value pair that SystemNodeClipboard places on the system clipboard. Its final
 * fields are read directly within the package.
 */
package clipboard;

import java.io.Serializable;

class ClipboardPayload implements Serializable
{
    final String key;
    final String value;

    private ClipboardPayload(String key, String value) {
        this.key   = key;
        this.value = value;
    }

    ClipboardPayload(String key, String value, byte marker) {
        this(key, value);
    }
}
