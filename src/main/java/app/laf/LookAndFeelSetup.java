/*
 * Installs a Swing look and feel by trying three candidates in turn and keeping the first one
 * UIManager accepts, recording its class name. When the Plastic look wins, file chooser and file
 * view icons are replaced with images loaded beside this class. File chooser extension hiding is
 * turned off in every case.
 */
package app.laf;

import util.log.Log;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class LookAndFeelSetup {

	/**
	 * Set only by a successful tryLookAndFeel, so it stays null when every candidate fails and the
	 * icon block is skipped.
	 */
	private static String lookAndFeelClassName;
	
	public static void install() {
		System.setProperty("sun.swing.enableImprovedDragGesture", "true");
		
		// Each fallback runs only if the one before it failed, so the first working look in the
		// chain is kept.
		if (!tryLookAndFeel("com.jgoodies.looks.windows.WindowsLookAndFeel")) {
			if (!tryLookAndFeel("com.jgoodies.looks.plastic.PlasticLookAndFeel")) {
				if (!tryLookAndFeel(UIManager.getSystemLookAndFeelClassName())) {
					Log.error("Failed to set look and feel");
				}
			}
		}
		
		// The recorded name decides this, so the icons apply only when Plastic was the look
		// actually installed.
		if ("com.jgoodies.looks.plastic.PlasticLookAndFeel".equals(lookAndFeelClassName)) {
			UIManager.put("FileChooser.homeFolderIcon", new ImageIcon(LookAndFeelSetup.class.getResource("homeFolderIcon.png")));
			UIManager.put("FileChooser.upFolderIcon", new ImageIcon(LookAndFeelSetup.class.getResource("upFolderIcon.png")));
			UIManager.put("FileChooser.newFolderIcon", new ImageIcon(LookAndFeelSetup.class.getResource("newFolderIcon.png")));
			UIManager.put("FileChooser.listViewIcon", new ImageIcon(LookAndFeelSetup.class.getResource("listViewIcon.png")));
			UIManager.put("FileChooser.detailsViewIcon", new ImageIcon(LookAndFeelSetup.class.getResource("detailsViewIcon.png")));
			UIManager.put("FileView.directoryIcon", new ImageIcon(LookAndFeelSetup.class.getResource("directoryIcon.png")));
			UIManager.put("FileView.computerIcon", new ImageIcon(LookAndFeelSetup.class.getResource("computerIcon.png")));
			UIManager.put("FileView.floppyDriveIcon", new ImageIcon(LookAndFeelSetup.class.getResource("floppyDriveIcon.png")));
			UIManager.put("FileView.hardDriveIcon", new ImageIcon(LookAndFeelSetup.class.getResource("hardDriveIcon.png")));
			UIManager.put("FileView.fileIcon", new ImageIcon(LookAndFeelSetup.class.getResource("fileIcon.png")));
		}
		
		UIManager.put("FileChooser.useSystemExtensionHiding", Boolean.FALSE);
	}

	private static boolean tryLookAndFeel(String className) {
		try {
			UIManager.setLookAndFeel(className);
			lookAndFeelClassName = className;
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
