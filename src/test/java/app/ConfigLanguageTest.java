package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import language.Language;

class ConfigLanguageTest {

    private static JDialog chooseLanguage(Language language) {
        Gui.menu("menu.config", "menu.config.language");
        JDialog d = Gui.dialog("language");
        JComboBox<?> box = Gui.find(d, JComboBox.class);
        Gui.onEdt(() -> box.setSelectedItem(language));
        return d;
    }

    @Test
    void chosenLanguageIsStoredAndShownFromTheNextStart() throws Exception {
        Gui.start();
        File cfg = new File("iddero-config.cfg");
        Language before = Language.getCurrent();
        String stored = StartTest.load(cfg).getProperty("ui.language");
        try {
            JDialog d = chooseLanguage(Language.GERMAN);
            Gui.press(d, UIManager.getString("OptionPane.cancelButtonText", d.getLocale()));
            Gui.noDialog();
            assertEquals(stored, StartTest.load(cfg).getProperty("ui.language"));

            d = chooseLanguage(Language.GERMAN);
            Gui.press(d, UIManager.getString("OptionPane.okButtonText", d.getLocale()));
            assertEquals(Gui.text("mainWindow.rebootNeeded"), Gui.answer("dialog.info"));
            assertEquals("de", StartTest.load(cfg).getProperty("ui.language"));
            assertEquals(Gui.text("menu.file"), Gui.window().getJMenuBar().getMenu(0).getText());

            File next = Gui.folder("language-next-start");
            Files.copy(cfg.toPath(), new File(next, cfg.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            List<String> out = StartTest.runDriver(next, "window");
            StringBuilder menus = new StringBuilder("menus: ");
            for (String key : List.of("menu.file", "menu.project", "menu.program", "menu.config", "menu.help")) {
                menus.append(StartTest.text(Locale.GERMAN, key)).append('|');
            }
            assertEquals(menus.toString(), out.get(0));
            assertEquals("exit 0", out.get(out.size() - 1));
        } finally {
            Language.setCurrent(before);
        }
    }
}
