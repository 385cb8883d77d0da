package app.swing;

/**
 * Listens for progress on a background task.
 */
public interface ProgressListener {

    /**
     * Reports value units done out of maximum units in total.
     */
    void onProgress(int value, int maximum);

}
