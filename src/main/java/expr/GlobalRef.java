/*
 * Expression node for @global:name; evaluation defers to the scope's global lookup, and toString
 * gives back the same source form.
 */
package expr;

public final class GlobalRef implements Expression
{
    private String name;

    public GlobalRef(String name) {
        this.name = name;
    }

    @Override
    public final Object evaluate(Scope context) {
        return context.lookupGlobal(name);
    }

    @Override
    public final String toString() {
        return "@global:" + name;
    }
}
