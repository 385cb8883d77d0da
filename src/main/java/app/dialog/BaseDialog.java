/*
 * Modal dialog base that records whether it was closed by accept or by cancel. Subclasses wire
 * their buttons to acceptAction and cancelAction, may override isInputValid and onAccept, and open
 * through showDialog.
 */
package app.dialog;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class BaseDialog extends JDialog
{
    /**
     * Starts true, so a dialog closed any way other than accept reports cancelled.
     */
    protected boolean       cancelled       = true;
    protected Action        acceptAction    = new AcceptAction(this);
    protected Action        cancelAction    = new CancelAction(this);

    public BaseDialog(Frame parent, String title)
    {
        super(parent, title, true);
    }

    protected final void bindEscapeKey()
    {
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "cancel");
        getRootPane().getActionMap().put("cancel", this.cancelAction);
    }

    protected void cancel()
    {
        this.cancelled = true;
        setVisible(false);
    }

    protected final void accept()
    {
        this.cancelled = false;
        setVisible(false);
    }

    public boolean isCancelled()
    {
        return this.cancelled;
    }

    protected boolean isInputValid()
    {
        return true;
    }

    protected void onAccept()
    {
    }

    public void showDialog()
    {
        pack();
        setLocationRelativeTo(getOwner());
        // Because the dialog is modal, setVisible blocks until it is hidden; dispose then frees
        // it.
        setVisible(true);
        dispose();
    }
}
