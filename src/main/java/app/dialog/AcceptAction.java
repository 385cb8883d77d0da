/*
 * Closes a BaseDialog as accepted, but only once its isInputValid check passes; onAccept then runs
 * before accept hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AcceptAction extends AbstractAction
{
    private BaseDialog dialog;

    AcceptAction(BaseDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (this.dialog.isInputValid())
        {
            this.dialog.onAccept();
            this.dialog.accept();
        }
    }
}
