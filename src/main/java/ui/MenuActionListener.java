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
        String cmd = evt.getActionCommand();
        if (cmd.equals("menu.program.program")) {
            owner.programEraseApp();
        }
        else if (cmd.equals("menu.program.physical_address")) {
            owner.setPhysicalAddress();
        }
        else if (cmd.equals("menu.program.install_login")) {
        	owner.openOnlineInstaller();
        }
        else if (cmd.equals("menu.program.firmware")) {
            owner.programFirmware();
        }
    }
}
