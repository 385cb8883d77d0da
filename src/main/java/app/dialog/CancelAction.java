/*
 * Closes a BaseDialog through its cancel method; CountdownDialog overrides cancel to refuse
 * closing early.
 */
package app.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction
{
    private BaseDialog dialog;

    CancelAction(BaseDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.cancel();
    }
}
