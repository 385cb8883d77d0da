/*
 * Negates its operand after converting it with Values.toBoolean, so null and any text other than
 * true (ignoring case) count as false before being negated.
 */
package expr;

public final class Not implements Expression
{
    private Expression operand;

    public Not(Expression operand) {
        this.operand = operand;
    }

    @Override
    public final Object evaluate(Scope context) {
        return !Values.toBoolean(operand.evaluate(context));
    }

    @Override
    public final String toString() {
        return "!(" + operand + ")";
    }
}
