/*
 * Holds the two import format codes; values returns a copy so callers cannot change the list.
 */
package ui;

final class ImportFormat {
    public static final int ESF = 1;
    public static final int KNXPROJ = 2;
    
    private static final int [] formatValues = {ESF, KNXPROJ};

    public static int[] values() {
        return formatValues.clone();
    }
}
