/*
 * Holds the application's settings in static state that is set up once, when the class is first
 * used. It reads system properties for window geometry, auto-confirmation and development mode,
 * then picks where the files live: the working directory in development mode, otherwise a folder
 * under the Windows application data folder. It loads a key file holding the activation key and a
 * config file holding the other settings, which fall back to built-in defaults. If neither file
 * exists outside development mode, it first tries to import a legacy config file located through a
 * previnfo file. Each setter writes its whole file back at once, and load or save failures show an
 * error dialog instead of throwing.
 */
package app;

import com.jalrerio.sys.Win32ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.i18n.Messages;
import language.Language;
import net.pelraro.StringUtil;
import ui.Dialogs;

public final class AppConfig {

    public static final String geometry;
    /**
     * True when knxview.allyes is set to any value, even an empty one.
     */
    public static final boolean allYes;

    private static final String osName;
    /**
     * True when knxview.devel is set, when the OS name is Linux in any letter case, or when it is
     * exactly "Mac OS X".
     */
    public static final boolean devMode;

    /**
     * Holds the key file and the previnfo file; in development mode this is the working directory.
     */
    private static File configDir;

    /**
     * Holds the config file in a "4.x" subfolder, so settings are kept per major version while the
     * activation key is shared.
     */
    private static File configVersionDir;
    private static final File configFile;
    private static final File keyFile;
    /**
     * Read through a defaults layer: getProperty and propertyNames also see the defaults, but
     * store writes only the entries set here, so defaults are never saved to disk.
     */
    private static final Properties settings;
    private static final Properties activationSettings;

    static {
        boolean devFlag;
        geometry = System.getProperty("knxview.geometry");
        allYes = System.getProperty("knxview.allyes") != null;
        osName = System.getProperty("os.name");
        devMode = devFlag = System.getProperty("knxview.devel") != null
                || osName.equalsIgnoreCase("linux")
                || osName.equals("Mac OS X");
        if (devFlag) {
            configDir = new File(".");
            configVersionDir = new File(".");
        } else {
            String base;
            base = Win32ShellUtils.getAppDataFolder();
            configDir = new File(base, "Iddero/iddero-config");
            configVersionDir = new File(configDir, "4.x");
        }
        configFile = new File(configVersionDir, "iddero-config.cfg");
        keyFile = new File(configDir, "iddero-config.key");
        Properties defaultProperties;
        (defaultProperties = new Properties()).put("address.levels", "3");
        defaultProperties.put("ui.language", Language.DEFAULT.getCode());
        defaultProperties.put("ui.help.show", "true");
        // Each key set in the config file overrides the matching default; removing that key makes
        // the default visible again.
        settings = new Properties(defaultProperties);
        activationSettings = new Properties();
        boolean importLegacyConfig;
        importLegacyConfig = false;
        // If a key file exists, legacy import is never tried, even when the config file is
        // missing.
        if (keyFile.exists()) {
            loadProperties(keyFile, activationSettings);
        } else if (!configFile.exists() && !devFlag) {
            importLegacyConfig = importLegacyConfig();
        }
        // A successful import has already filled settings and saved the config file, so loading
        // that file again is skipped.
        if (!importLegacyConfig && configFile.exists()) {
            loadProperties(configFile, settings);
        }
    }

    public static boolean hasProperty(String name) {
        // Defaults count as well, so "ui.help.show" is reported as present before any file has
        // been read.
        if (!StringUtil.isEmpty(settings.getProperty(name))) {
            return true;
        } else {
            return false;
        }
    }

    public static String[] getFeatureKeys() {
        ArrayList<String> result;
        result = new ArrayList<>();
        Enumeration properties;
        properties = settings.propertyNames();
        while (properties.hasMoreElements()) {
            String key;
            if ((key = (String) properties.nextElement()).startsWith("features.")) {
                result.add(key);
            }
        }
        // Keys come out in the Properties hash order, not sorted.
        return (String[]) result.toArray(new String[0]);
    }

    public static String getProperty(String name) {
        return settings.getProperty(name);
    }

    public static boolean getBooleanProperty(String name) {
        // Yields true only for "true" in any letter case; a missing key gives false.
        return Boolean.parseBoolean(settings.getProperty(name));
    }

    public static void setProperty(String key, String value) {
        // A null value removes the key, which re-exposes any default for it; either way the full
        // config file is rewritten.
        if (value != null) {
            settings.put(key, value);
        } else {
            settings.remove(key);
        }
        saveProperties(settings, configFile);
    }

    public static boolean configFileExists() {
        return configFile.exists();
    }

    public static String getActivationKey() {
        return activationSettings.getProperty("app.activationKey");
    }

    public static void setActivationKey(String key) {
        // A null key is ignored and leaves the stored key as it was; a non-null one is written to
        // the key file at once.
        if (key != null) {
            activationSettings.put("app.activationKey", key);
            saveProperties(activationSettings, keyFile);
        }
    }

    private static boolean importLegacyConfig() {
        String path;
        File file;
        if ((path = findLegacyConfigPath()) == null) {
            return false;
        }
        // If the recorded file is missing, the copy under LOCALAPPDATA/VirtualStore is tried, with
        // the system drive prefix removed: with SYSTEMDRIVE "C:", the path
        // "C:\Apps\Tool/iddero-config.cfg" becomes LOCALAPPDATA +
        // "/VirtualStore\Apps\Tool/iddero-config.cfg".
        if (!(file = new File(path)).exists()) {
            String systemDrive;
            if ((systemDrive = System.getenv("SYSTEMDRIVE")) != null && path.startsWith(systemDrive)) {
                path = path.substring(systemDrive.length());
            }
            if (!(file = new File(System.getenv("LOCALAPPDATA") + "/VirtualStore" + path)).exists()) {
                return false;
            }
        }
        loadProperties(file, settings);
        // Moves the activation key from the legacy settings into the key file. The next line
        // removes it from settings and, by saving, creates the versioned config file.
        setActivationKey(settings.getProperty("app.activationKey"));
        setProperty("app.activationKey", null);
        return true;
    }

    private static String findLegacyConfigPath() {
        Pattern pattern;
        Matcher matcher;
        String property;
        File file;
        if (!(file = new File(configDir, "iddero-config.previnfo")).exists()) {
            return null;
        }
        BufferedReader br;
        br = null;
        property = null;
        // Only the first line is read; a read error leaves property null, so null is returned.
        try {
            br = new BufferedReader(new FileReader(file));
            property = br.readLine();
        } catch (IOException ex) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        }
        if (property != null) {
            pattern = Pattern.compile("\"?(.*)\\\\uninstall.exe\"?", 2);
            matcher = pattern.matcher(property);
            if (matcher.matches()) {
                property = matcher.group(1) + "/iddero-config.cfg";
                return property;
            }
        }
        return null;
    }

    /**
     * Can run during class initialization, so its error dialog may appear the first time any
     * setting is read; values read before a failure stay loaded.
     */
    private static void loadProperties(File file, Properties properties) {
        InputStream is;
        is = null;
        try {
            is = new FileInputStream(file);
            properties.load(is);
        } catch (IOException ex) {
            Dialogs.showError(null, Messages.translateOrDefault("config.file.error"));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private static void saveProperties(Properties properties, File file) {
        OutputStream os;
        os = null;
        try {
            // Creates the config folder on the first save; if that fails, the FileOutputStream
            // constructor throws and the error dialog is shown.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            properties.store(os, "iddero-config");
        } catch (IOException ex) {
            Dialogs.showError(null, Messages.translateOrDefault("config.file.error"));
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
