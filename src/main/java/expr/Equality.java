/*
 * Tests two subexpressions for loose equality, and inverts the result when the node was built for
 * !=.
 */
package expr;

public final class Equality implements Expression
{
    private Expression left, right;
    private boolean equal;

    public Equality(Expression left, Expression right, boolean equal) {
        this.left = left;
        this.right = right;
        this.equal = equal;
    }

    @Override
    public final Object evaluate(Scope context) {
        Object value1 = left.evaluate(context);
        Object value2 = right.evaluate(context);
        // Both sides are evaluated first, and comparing against equal turns the one looseEquals
        // result into either == or !=.
        return equal == Values.looseEquals(value1, value2);
    }

    @Override
    public final String toString() {
        return "(" + left + (equal ? "==" : "!=") + right + ")";
    }
}
