package expr;

/** Numeric comparison operators of expressions. */
final class Relation {

    /**
     * Distinct codes for the four operators.
     */
    static final int GE = 1;
    static final int GT = 2;
    static final int LE = 3;
    static final int LT = 4;

    /**
     * This class only holds constants.
     */
    private Relation() {
    }
}
