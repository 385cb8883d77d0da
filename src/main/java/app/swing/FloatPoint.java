package app.swing;

/**
 * A point with float coordinates.
 */
public final class FloatPoint {

    public FloatPoint(float x, float y) {
    }

}
