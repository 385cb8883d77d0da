/*
 * Expression node for %name; evaluation asks the scope for the named property, and toString
 * reproduces the %name source form.
 */
package expr;

public final class PropertyRef implements Expression
{
    private String name;

    public PropertyRef(String name) {
        this.name = name;
    }

    @Override
    public final Object evaluate(Scope context) {
        return context.lookupProperty(name);
    }

    @Override
    public final String toString() {
        return "%" + name;
    }
}
