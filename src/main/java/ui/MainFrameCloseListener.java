/*
 * Passes the window-closing event to MainFrame.exit, since the frame turns off the default close
 * operation.
 */
package ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainFrameCloseListener extends WindowAdapter {
    private MainFrame frame;

    MainFrameCloseListener(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void windowClosing(WindowEvent evt) {
        //Let the frame handle the exit
        frame.exit();
    }
}
