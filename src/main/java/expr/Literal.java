/*
 * Expression node holding a fixed value. The parser shares the NULL, TRUE and FALSE instances and
 * creates new literals for identifier text, stored as strings. The null value prints as null.
 */
package expr;

public final class Literal implements Expression
{
    public static final Expression NULL = new Literal(null);
    public static final Expression
        TRUE = new Literal(Boolean.TRUE), FALSE = new Literal(Boolean.FALSE);

    private Object value;

    public Literal(Object value) {
        this.value = value;
    }

    @Override
    public final Object evaluate(Scope context) {
        return value;
    }

    @Override
    public final String toString() {
        return value == null ? "null" : value.toString();
    }
}
