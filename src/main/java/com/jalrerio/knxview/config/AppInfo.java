package com.jalrerio.knxview.config;

import java.io.IOException;
import java.util.Date;

/**
 * Name, version, copyright holder and build date of the application (shown in the About dialog).
 */
public final class AppInfo {

    public static final String name = "Iddero Config";
    public static final String version = "4.5.0";
    public static final String copyrightHolder = "Iddero";
    /** When this build was made: the time of this class file (in the jar, of its entry). */
    public static final Date buildDate = readBuildDate();

    private AppInfo() {
    }

    private static Date readBuildDate() {
        try {
            // An I/O error leaves buildDate null. An unknown time gives 0, which is the epoch.
            return new Date(AppInfo.class.getResource("AppInfo.class").openConnection().getLastModified());
        } catch (IOException e) {
            return null;
        }
    }
}
