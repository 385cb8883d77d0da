/*
 * Runs a subclass's doWork on a SwingWorker thread and reports its progress to a Win32ShellUtils
 * object built from the frame, title and message. start queues the worker and then shows the
 * shell. onProgress turns a value and maximum into a percentage, which process passes to the shell
 * on the event thread. When the work ends, done closes the shell, rethrows any failure through
 * get, and calls onFinished only on success.
 */
package app.swing;

import com.jalrerio.sys.Win32ShellUtils;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import util.log.Log;

/**
 * Boilerplate for background tasks.
 */
public abstract class BackgroundTask extends SwingWorker implements ProgressListener {

    private Win32ShellUtils shell;

    public BackgroundTask(JFrame frame, String title, String message) {
        this.shell = new Win32ShellUtils(frame, title, message);
    }

    public final void start() {
        execute();
        shell.setShowing(true);
    }

    protected abstract void doWork();

    protected abstract void onFinished();

    public final void onProgress(int value, int maximum) {
        // Widening to long keeps value * 100 from overflowing int; for example 3 of 8 gives 300 /
        // 8 = 37. A maximum of zero or less reports 100.
        publish(new Integer[] { maximum > 0 ? (int) ((long) value * 100 / maximum) : 100 });
    }

    protected void process(List chunks) {
        for (Iterator i = chunks.iterator(); i.hasNext();) {
            int value = (Integer) i.next();
            shell.setProgress(value);
        }
    }

    public void done() {
        try {
            // The shell is closed before get so it closes even for a failed task; get rethrows a
            // doWork exception wrapped in ExecutionException, which skips onFinished.
            shell.close();
            get();
            onFinished();
        } catch (Exception e) {
            // A failed task shows no result; its error is logged.
            Log.logException(e);
        }
    }

    protected Object doInBackground() {
        doWork();
        return null;
    }

}
