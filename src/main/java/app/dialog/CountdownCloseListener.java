/*
 * Sends the window close box to the dialog's cancel, which ignores it while the countdown is still
 * running.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CountdownCloseListener extends WindowAdapter
{
    private CountdownDialog dialog;

    CountdownCloseListener(CountdownDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e)
    {
        this.dialog.cancel();
    }
}
