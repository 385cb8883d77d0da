/*
 * Timer callback: each tick lowers the remaining seconds, stops the timer once zero is reached,
 * and refreshes the button text and state.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CountdownTickListener implements ActionListener
{
    private CountdownDialog dialog;

    CountdownTickListener(CountdownDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        CountdownDialog dialog = this.dialog;

        if (--dialog.remainingSeconds <= 0)
            dialog.timer.stop();

        dialog.updateButton();
    }
}
