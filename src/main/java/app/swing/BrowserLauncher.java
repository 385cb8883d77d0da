/*
 * Opens a URL in a browser using one launch method per operating system. A static block sorts the
 * os.name property into a type code: 0 for Windows, 1 for Mac OS, 2 for anything else and -1 when
 * the property is unset. For type 2 a second block probes a fixed list of browsers with which.
 * openUrl then dispatches on that code.
 */
package app.swing;

import java.lang.reflect.Method;

/**
 * Opens web pages in a browser on Mac OS, Windows and other systems.
 */
public final class BrowserLauncher {

    /**
     * Set once at class load; -1 matches no case in openUrl, so it returns false.
     */
    private static int osType;

    static {
        String OS = null;
        if ((OS = System.getProperty("os.name")) == null) {
            osType = -1;
        } else if (OS.startsWith("Mac OS")) {
            osType = 1;
        } else if (OS.startsWith("Win")) {
            osType = 0;
        } else {
            osType = 2;
        }
    }

    private static String browser = null;
    static {
        // The first browser in list order whose which call exits with status 0 is kept. An exec
        // failure moves on to the next name, and if none is found browser stays null.
        if (osType == 2) {
            String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
            Runtime runtime = Runtime.getRuntime();
            for (String b : browsers) {
                try {
                    if (runtime.exec("which " + b).waitFor() == 0) {
                        browser = b;
                        break;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
        }
    }

    /**
     * Opens the specified web page in a browser.
     * 
     * @param url
     *            A web address (URL) of a web page (ex: "http://www.google.com/")
     * @return True on success.
     */
    public static boolean openUrl(String url) {
        try {
            switch (osType) {
            case 0: {
                Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
                return true;
            }
            case 1: {
                // Reflection avoids a compile-time reference to the Mac class; any lookup or
                // invoke failure is caught below and returns false.
                Class fileManager = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileManager.getDeclaredMethod("openURL", new Class[] { String.class });
                openURL.invoke(null, new Object[] { url });
                return true;
            }
            case 2: {
                if (browser == null) {
                    // With no browser found, break leaves the switch and the method returns false.
                    break;
                }
                Runtime.getRuntime().exec(new String[] { browser, url });
                return true;
            }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
