/*
 * Resolves the three kinds of names an expression can refer to: $ variables, % properties and
 * @global names.
 */
package expr;

public interface Scope
{
    public Object lookupVariable(String name);
    public Object lookupProperty(String name);
    public Object lookupGlobal(String name);
}
