/*
 * Dispatches menu commands by action-command string to the owning window's project upload,
 * physical-address, login-install or firmware methods. Unknown commands are ignored.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionListener implements ActionListener {
    private MainWindow owner;
    
    MenuActionListener(MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The command must be non-null because equals is called on it.
        String cmd = evt.getActionCommand();
        if (cmd.equals("menu.program.program")) {
            owner.uploadProject();
        }
        else if (cmd.equals("menu.program.physical_address")) {
            owner.programPhysicalAddress();
        }
        else if (cmd.equals("menu.program.install_login")) {
        	owner.installLogin();
        }
        else if (cmd.equals("menu.program.firmware")) {
            owner.uploadFirmware();
        }
    }
}
