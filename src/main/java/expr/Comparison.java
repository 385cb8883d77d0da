/*
 * Evaluates a relational test by passing both evaluated operands and the relation code to
 * Values.compareNumbers, and prints the node back in the ge/gt/le/lt keyword form that the parser
 * reads.
 */
package expr;

public final class Comparison implements Expression
{
    private Expression left, right;
    private int op;

    public Comparison(Expression left, Expression right, int op) {
        this.left = left;
        this.right = right;
        this.op = op;
    }

    @Override
    public final Object evaluate(Scope context) {
        return Values.compareNumbers(left.evaluate(context),
            right.evaluate(context), op);
    }

    @Override
    public final String toString() {
        String opName;
        switch (op) {
        case Relation.GE:
            opName = "ge";
            break;
        case Relation.GT:
            opName = "gt";
            break;
        case Relation.LE:
            opName = "le";
            break;
        case Relation.LT:
            opName = "lt";
            break;
        default:
            // An op outside the four Relation constants prints as ??, and compareNumbers returns
            // false for that op.
            opName = "??";
        }
        return "(" + left + " " + opName + " " + right + ")";
    }
}
