/*
 * Checks the language setting. Choosing a language through the configuration menu stores it in the
 * configuration file only on OK, and the new texts take effect from the next start. The bar's five
 * menus must also have distinct mnemonics in each language. Both tests change global language
 * state and restore it in a finally block.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import app.i18n.Messages;
import language.Language;
import net.pelraro.StringUtil;

class ConfigLanguageTest {

    /**
     * The bar's menu keys in order; the next-start check expects the driver's first output line to
     * list their texts in this order.
     */
    private static final List<String> MENUS = List.of("menu.file", "menu.project", "menu.program", "menu.config", "menu.help");

    /**
     * Opens the language dialog and selects the language without confirming, leaving OK or Cancel
     * to the caller.
     */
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
        // The configuration file in the working directory holds ui.language, read before and after
        // each choice.
        File cfg = new File("iddero-config.cfg");
        Language before = Language.getCurrent();
        String stored = StartTest.load(cfg).getProperty("ui.language");
        try {
            JDialog d = chooseLanguage(Language.GERMAN);
            // The dialog's buttons are the standard option-pane ones, found by the look and feel's
            // text for the dialog's locale.
            Gui.press(d, UIManager.getString("OptionPane.cancelButtonText", d.getLocale()));
            Gui.noDialog();
            // Cancel must leave the stored value as it was, including when none was stored.
            assertEquals(stored, StartTest.load(cfg).getProperty("ui.language"));

            d = chooseLanguage(Language.GERMAN);
            Gui.press(d, UIManager.getString("OptionPane.okButtonText", d.getLocale()));
            assertEquals(Gui.text("mainWindow.rebootNeeded"), Gui.answer("dialog.info"));
            assertEquals("de", StartTest.load(cfg).getProperty("ui.language"));
            // The running window keeps its current texts; German applies only after a restart, as
            // the message says.
            assertEquals(Gui.text("menu.file"), Gui.window().getJMenuBar().getMenu(0).getText());

            File next = Gui.folder("language-next-start");
            // The driver starts in a separate folder holding a copy of the stored configuration,
            // so it starts with German chosen.
            Files.copy(cfg.toPath(), new File(next, cfg.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            List<String> out = StartTest.runDriver(next, "window");
            StringBuilder menus = new StringBuilder("menus: ");
            for (String key : MENUS) {
                menus.append(StartTest.text(Locale.GERMAN, key)).append('|');
            }
            // The first output line joins each menu's German text, each followed by a bar; the
            // last line must report exit code 0.
            assertEquals(menus.toString(), out.get(0));
            assertEquals("exit 0", out.get(out.size() - 1));
        } finally {
            Language.setCurrent(before);
        }
    }

    @Test
    void eachMenuOfTheBarHasItsOwnMnemonicInEveryLanguage() {
        Gui.start();
        try {
            for (Language language : Language.values()) {
                Messages.selectLanguage(language.getCode());
                Set<Integer> mnemonics = new HashSet<>();
                for (String key : MENUS) {
                    JMenu menu = new JMenu();
                    StringUtil.configureButton(menu, key);
                    // The HashSet reaches five entries only if no two menus share a mnemonic.
                    mnemonics.add(menu.getMnemonic());
                }
                assertEquals(MENUS.size(), mnemonics.size(), language.getCode());
            }
        } finally {
            // English is restored because selectLanguage changes the texts seen by every later
            // test.
            Messages.selectLanguage(Language.ENGLISH.getCode());
        }
    }
}
