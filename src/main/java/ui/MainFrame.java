package ui;

import javax.swing.JFrame;

public class MainFrame extends JFrame {
    public MainFrame() {
        setIconImages(Icons.frameImages);
        
        //Make sure we do the exit chores when closing the frame
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainFrameCloseListener(this));
    }
    
    /**
     * Ends the JVM; subclasses can override to do cleanup first.
     */
    protected void exit() {
        System.exit(0);
    }
}
