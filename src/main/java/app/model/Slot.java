/*
 * Per-key cell in a ValueStore holding the stored value and its bindings; the bindings stay null
 * until the key is first bound.
 */
package app.model;

import java.util.Set;

final class Slot {
    public Object value;
    public Set bindings;

    Slot() {
    }
}
