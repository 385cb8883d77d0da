/*
 * Contract for expression tree nodes: each node evaluates itself against a Scope that resolves the
 * names it refers to.
 */
package expr;

public interface Expression
{
    public Object evaluate(Scope context);
}
