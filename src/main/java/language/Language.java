/*
 * Lists the interface languages with their codes and display names and tracks the selected one.
 * The current language is read lazily from the ui.language setting, falling back to the first
 * constant, and setCurrent writes a new choice back to that setting. initialize points the message
 * bundle at this package, optionally sets the directory it loads from, and selects the current
 * language.
 */
package language;

import app.AppConfig;
import app.i18n.Messages;

import java.util.Vector;

/**
 * Languages supported.
 */
public enum Language {

    SPANISH ("es", "Español"),
    ENGLISH ("en", "English"),
    GERMAN  ("de", "Deutsch");

    /**
     * Spanish, as the first declared constant; reordering the constants changes this fallback.
     */
    public static final Language DEFAULT = values()[0];

    private static Language current;

    private String code;
    private String displayName;
    private boolean enabled;

    Language(String code, String displayName) {
        this(code, displayName, true);
    }

    Language(String code, String displayName, boolean enabled) {
        this.code = code;
        this.displayName = displayName;
        this.enabled = true;
    }

    public final String getCode() {
        return code;
    }

    public final String toString() {
        return displayName;
    }

    public static Language[] enabledValues() {
        Vector enabledLanguages = new Vector();

        for (Language language : values()) {
            if (language.enabled) enabledLanguages.add(language);
        }

        return (Language[]) enabledLanguages.toArray(new Language[0]);
    }

    public static Language getCurrent() {
        if (current == null) {
            String language = AppConfig.getProperty("ui.language");
            Language[] values;
            int len = (values = values()).length;
            int i = 0;
            for (Language lang; i < len; i++) {
                // An unset or unknown code matches nothing: "en" gives English, but "fr" or a
                // missing setting falls back to Spanish.
                if ((lang = values[i]).code.equals(language)) {
                    current = lang;
                    break;
                }
            }
            if (current == null) current = DEFAULT;
        }

        return current;
    }

    public static void setCurrent(Language current) {
        Language.current = current;
        AppConfig.setProperty("ui.language", current.code);
    }

    public static void initialize() {
        Messages.setBundleName(Language.class.getPackage().getName() + ".language");

        String path;
        if ((path = AppConfig.getProperty("languages.basedir")) != null) Messages.setClassLoaderDir(path);

        Messages.selectLanguage((getCurrent()).code);
    }

}
