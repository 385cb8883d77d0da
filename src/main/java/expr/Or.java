/*
 * Boolean or of two subexpressions, each converted with Values.toBoolean. The || operator
 * short-circuits, so the right side is not evaluated when the left side is already true.
 */
package expr;

public final class Or implements Expression
{
    private Expression left, right;

    public Or(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public final Object evaluate(Scope context) {
        return Values.toBoolean(left.evaluate(context)) ||
            Values.toBoolean(right.evaluate(context));
    }

    @Override
    public final String toString() {
        return "(" + left + "||" + right + ")";
    }
}
