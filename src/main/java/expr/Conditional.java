/*
 * Picks one of two subexpressions by the truth of a condition, converted with Values.toBoolean;
 * toString prints the whole in parentheses.
 */
package expr;

/**
 * The conditional expression <code>cond ? a : b</code>.
 */
public final class Conditional implements Expression
{
    private Expression condition, ifTrue, ifFalse;

    public Conditional(Expression condition, Expression ifTrue,
            Expression ifFalse) {
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    @Override
    public final Object evaluate(Scope context) {
        // The branch not taken is never evaluated, so its side effects do not happen.
        return Values.toBoolean(condition.evaluate(context)) ?
            ifTrue.evaluate(context) : ifFalse.evaluate(context);
    }

    @Override
    public final String toString() {
        return "(" + condition + " ? " + ifTrue + " : " + ifFalse + ")";
    }
}
