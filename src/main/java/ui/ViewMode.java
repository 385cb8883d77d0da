package ui;

final class ViewMode {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    
    private static final int [] modeValues = {MODE_SINGLE, MODE_DOUBLE};

    public static int[] values() {
        return (int[]) modeValues.clone();
    }
}
