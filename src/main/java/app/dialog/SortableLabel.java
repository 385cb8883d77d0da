package app.dialog;

/**
 * A label shown through toString but ordered by an integer key. Labels with orders 2 and 5 compare
 * as -3, so the first sorts ahead.
 */
public final class SortableLabel implements Comparable
{
    private final String label;
    private final int    order;

    public SortableLabel(String label, int order)
    {
        this.label = label;
        this.order = order;
    }

    @Override
    public final String toString()
    {
        return this.label;
    }

    @Override
    public final int compareTo(Object o)
    {
        return this.order - ((SortableLabel) o).order;
    }
}
