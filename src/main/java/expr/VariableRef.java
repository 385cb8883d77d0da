/*
 * Expression node for $name; it evaluates to whatever the scope's variable lookup returns and
 * prints back as $name.
 */
package expr;

public final class VariableRef implements Expression
{
    private String name;

    public VariableRef(String name) {
        this.name = name;
    }

    @Override
    public final Object evaluate(Scope context) {
        return context.lookupVariable(name);
    }

    @Override
    public final String toString() {
        return "$" + name;
    }
}
