package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import app.model.SectionNode;
import com.jalrerio.knxview.config.AppInfo;

class AboutTest {

    /** Presses Ctrl+Shift+key in the dialog. */
    private static void keys(JDialog d, int key) {
        // The key event is dispatched later on the event thread, because the shortcut opens a
        // modal dialog that would block a waiting call.
        Gui.later(() -> SwingUtilities.processKeyBindings(new KeyEvent(d.getRootPane(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, key,
                KeyEvent.CHAR_UNDEFINED)));
    }

    /** The sections of a new project (File > New). */
    private static List<String> newProject() {
        // The confirmation is answered and the test then waits until no dialog shows, so the new
        // project is in place before its tree is read.
        Gui.menu("menu.file", "menu.file.new");
        Gui.answer("dialog.confirm");
        Gui.noDialog();
        List<String> keys = new ArrayList<>();
        TreeModel m = Gui.start().getProject().getTreeModel();
        // Only the direct children of the root are read; their keys name the sections.
        for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
            keys.add(((SectionNode) m.getChild(m.getRoot(), i)).getKey());
        }
        return keys;
    }

    @Test
    void aboutShowsNameVersionDateAndAFeaturesFileTurnsOnTheTelephonySection() throws Exception {
        Gui.start();
        String lastFolder = AppConfig.getProperty("ui.last_folder");
        File file = new File(Gui.folder("about"), "panel.features");
        // Two non-blank lines with blank and space-only lines between; the summary checked later
        // expects a count of 2.
        Files.write(file.toPath(), "features.telephony\n\n   \nfeatures.sharedVars=\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            assertFalse(newProject().contains("sectionId.telephony"));
            Gui.menu("menu.help", "menu.help.about");
            JDialog about = Gui.dialog(Gui.text("aboutDialog.title"));
            Document info = Gui.find(about, JEditorPane.class).getDocument();
            String text = info.getText(0, info.getLength());
            assertTrue(text.contains(AppInfo.name + " " + AppInfo.version), text);
            // The build date is formatted with the short date and time style of the default
            // locale, the same text the dialog is expected to hold inside its app.date message.
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(AppInfo.buildDate);
            assertTrue(text.contains(MessageFormat.format(Gui.text("app.date"), date)), text);

            keys(about, KeyEvent.VK_I);
            JFileChooser chooser = null;
            // Polls every 50 ms for up to 20 seconds until a showing window holds a file chooser.
            for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; Gui.pause(50)) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !Gui.findAll(w, JFileChooser.class).isEmpty()) {
                        chooser = Gui.find(w, JFileChooser.class);
                    }
                }
            }
            // A copy that is effectively final, so the lambda below can use it.
            JFileChooser fc = chooser;
            Gui.onEdt(() -> {
                fc.setSelectedFile(file.getAbsoluteFile());
                fc.approveSelection();
            });
            assertEquals(MessageFormat.format(Gui.text("aboutDialog.featureFile.summary"), 2),
                    Gui.answer("dialog.info"));
            Gui.press(about, Gui.text("dialog.accept"));
            // Accepting the dialog writes the feature into the configuration file read back here.
            assertTrue(StartTest.load(new File("iddero-config.cfg")).containsKey("features.telephony"));
            List<String> sections = newProject();
            assertTrue(sections.contains("sectionId.telephony"), sections.toString());
            // The sharedVars line of the file does not turn on its section.
            assertFalse(sections.contains("sectionId.sharedVars"), sections.toString());

            Gui.menu("menu.help", "menu.help.about");
            about = Gui.dialog(Gui.text("aboutDialog.title"));
            keys(about, KeyEvent.VK_F);
            JDialog line = Gui.dialog(Gui.text("aboutDialog.features"));
            // A line with a leading minus turns the feature off: after OK and accept, the property
            // is gone and the section no longer appears.
            Gui.onEdt(() -> Gui.find(line, JTextField.class).setText("-features.telephony"));
            Gui.press(line, UIManager.getString("OptionPane.okButtonText", line.getLocale()));
            Gui.press(about, Gui.text("dialog.accept"));
            assertFalse(AppConfig.hasProperty("features.telephony"));
            assertFalse(newProject().contains("sectionId.telephony"));
        } finally {
            // Setting a property to null clears it; the last folder gets back the value read at
            // the start.
            AppConfig.setProperty("features.telephony", null);
            AppConfig.setProperty("ui.last_folder", lastFolder);
        }
    }
}
