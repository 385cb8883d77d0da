/*
 * Pairs a parameter with the name under which it listens to a stored value. Equality and hash code
 * combine both, so a slot's LinkedHashSet keeps each name and parameter pair only once.
 */
package app.model;

final class Binding {
    public String name;
    public com.jalrerio.knxview.config.model.params.Parameter param;

    public Binding(String name, com.jalrerio.knxview.config.model.params.Parameter p) {
        this.name = name;
        param = p;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Binding)) {
            return false;
        }
        Binding b;
        if (!param.equals((b = (Binding) obj).param)) {
            return false;
        }
        return (name == null ? b.name == null : name.equals(b.name));
    }

    public final int hashCode() {
        return (name == null ? 0 : name.hashCode()) + param.hashCode();
    }
}
