/*
 * Static helpers for modal message, confirmation and file dialogs, each parented to a given
 * component and captioned with translated text. When AppConfig.allYes is set, message dialogs are
 * skipped and both confirmations return true without asking, but file dialogs are still shown. The
 * open and save helpers share one JFileChooser and store its folder in the ui.last_folder property
 * after each approved choice, so the next dialog starts there.
 */
package ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.AppConfig;
import app.i18n.Messages;

public final class Dialogs {
    /**
     * Shared by every file dialog; showFileDialog resets its filters and selected file on each
     * call so nothing carries over but the folder.
     */
    private static JFileChooser chooser;

    static {
    	//Construct the static file chooser
        chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    }
    
    public static void showError(Component parent, String msg) {
        if (!AppConfig.allYes) {
            String caption = Messages.translateOrDefault("dialog.error");
            JOptionPane.showMessageDialog(parent, msg, caption, JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void showInfo(Component parent, String msg) {
        if (!AppConfig.allYes) {
            String caption = Messages.translateOrDefault("dialog.info");
            JOptionPane.showMessageDialog(parent, msg, caption, JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Returns true only for OK; Cancel or closing the window gives false.
     */
    public static boolean confirmWithCancel(Component parent, String msg) {
        if (!AppConfig.allYes) {
            String caption = Messages.translateOrDefault("dialog.confirm");
            int result = JOptionPane.showConfirmDialog(parent, msg, caption, JOptionPane.OK_CANCEL_OPTION);
                
            //Did we get OK?
            return result == JOptionPane.OK_OPTION;
        }
            
        //We're in silent mode
        return true;
    }

    /**
     * Returns true only for Yes; No or closing the window gives false.
     */
    public static boolean confirm(Component parent, String msg) {
        if (!AppConfig.allYes) {
            String caption = Messages.translateOrDefault("dialog.confirm");
            int result = JOptionPane.showConfirmDialog(parent, msg, caption, JOptionPane.YES_NO_OPTION);
                
            //Did we get YES?
            return result == JOptionPane.YES_OPTION;
        }
            
        //We're in silent mode
        return true;
    }
    
    public static File chooseOpenFile(Component parent, String ext) {
        return showFileDialog(parent, JFileChooser.OPEN_DIALOG, ext, null, true);
    }

    public static File chooseSaveFile(Component parent, String ext, File file) {
        return showFileDialog(parent, JFileChooser.SAVE_DIALOG, ext, file, true);
    }

    /**
     * type picks an open or save dialog; any other value leaves result at CANCEL_OPTION and
     * returns null. ext is one extension used both for the filter and for the caption key
     * filechooser.desc.<ext>. Returns the chosen file, or null when the user does not approve.
     */
    public static File showFileDialog(Component parent, int type, String ext, File selection, boolean keepFolder) {
        
        //Compile filter caption
        String key = "filechooser.desc." + ext;
        String description = Messages.translateOrDefault(key);
        //Compile filter
        FileNameExtensionFilter filter = new FileNameExtensionFilter(description, ext);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        
        String lastFolder;
        //Handle last folder
        if (keepFolder && (lastFolder = AppConfig.getProperty("ui.last_folder")) != null) {
            chooser.setCurrentDirectory(new File(lastFolder));
        }
        // Open dialogs, and save dialogs with no suggested file, start with an empty name instead
        // of the previous call's choice.
        if (type == JFileChooser.OPEN_DIALOG || selection == null) {
            selection = new File("");
        }
        chooser.setSelectedFile(selection);

        //Show dialog
        int result = JFileChooser.CANCEL_OPTION;
        if (type == JFileChooser.OPEN_DIALOG) {
            result = chooser.showOpenDialog(parent);
        }
        else if (type == JFileChooser.SAVE_DIALOG) {
            result = chooser.showSaveDialog(parent);
        }
        
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
            
        // The folder is stored only after approval, so cancelling leaves ui.last_folder unchanged.
        if (keepFolder) {
            lastFolder = chooser.getCurrentDirectory().getAbsolutePath();
            AppConfig.setProperty("ui.last_folder", lastFolder);
        }

        selection = chooser.getSelectedFile();
            
        String name;
        //If we are saving and the user did not specify an extension, append the default one
        if (type == JFileChooser.SAVE_DIALOG && (name = selection.getName()).lastIndexOf('.') == -1) {
            selection = new File(selection.getParent(), new StringBuilder(name).append('.').append(ext).toString());
        }
        
        return selection;
    }
    
    /**
     * Shows an error and returns false when the file is missing or is a directory; returns true
     * otherwise.
     */
    public static boolean validateFileExists(Component parent, File file) {
        //Check if the file exists
        if (!file.exists()) {
            showError(parent, Messages.translateOrDefault("file.error.does_not_exist"));
            return false;
        }
        if (file.isDirectory()) {
            showError(parent, Messages.translateOrDefault("file.error.is_directory"));
            return false;
        }
        return true;
    }

    /**
     * A file that does not exist yet returns true at once; otherwise the answer comes from
     * confirm, which also returns true in silent mode.
     */
    public static boolean confirmOverwrite(Component parent, File file) {
        //If the file doesn't exist then it won't be overwritten
        if (!file.exists()) {
            return true;
        }
        
        String msg = Messages.translateOrDefault("file.warning.exists");
        return confirm(parent, msg);
    }
}
