/*
 * Checks the program's first start and its File > Exit by running StartDriver in a child JVM in a
 * prepared working folder, then comparing the lines the driver prints with texts read from the
 * language bundles and checking the files the run leaves behind. runDriver keeps only the driver's
 * "> " lines and appends the exit code, which is why each expected list ends with "exit 0".
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import expr.Values;

/** The program's start and end, in a JVM of its own ({@link StartDriver}), because both end with System.exit. */
class StartTest {

    /** Output lines of the driver, and its exit code as the last line. */
    static List<String> runDriver(File folder, String... args) throws IOException, InterruptedException {
        // The child uses the same java executable and classpath as the test JVM, so StartDriver
        // and the program's classes are found there too.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), StartDriver.class.getName()));
        command.addAll(List.of(args));
        // Standard output and error go together into one log beside the folder, not inside it, so
        // stack traces are kept without landing among the program's files.
        File log = new File(folder.getParentFile(), folder.getName() + ".log");
        Process p = new ProcessBuilder(command).directory(folder).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            // Only lines marked "> " by the driver count, with the mark cut off, so stack traces
            // and other output in the log never reach the comparison.
            if (line.startsWith("> ")) {
                lines.add(line.substring(2));
            }
        }
        lines.add("exit " + (p.isAlive() ? "timeout" : p.exitValue()));
        return lines;
    }

    static String text(Locale locale, String key) {
        // The no-fallback control stops the machine's default locale from replacing a missing
        // bundle, so Locale.ROOT always gives the base properties; removing "&" drops mnemonic
        // marks so the text matches the shown labels.
        return ResourceBundle.getBundle("language.language", locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES))
                .getString(key).replace("&", "");
    }

    static Properties load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void firstStartAsksLanguageThenLicenceAWrongKeyIsRefusedAndCancelEnds() throws Exception {
        File folder = Gui.folder("start-licence");
        // The licence dialog's first field is expected to show this fingerprint.
        String systemId = new Values("knxview-config-0").getFingerprint();
        assertEquals(List.of(
                "licence: " + text(Locale.GERMAN, "license.title") + "|" + systemId,
                "error: " + text(Locale.GERMAN, "dialog.error") + "|" + text(Locale.GERMAN, "license.errorMsg")
                        + "|false",
                "asked again: " + text(Locale.GERMAN, "license.title") + "|",
                "exit 0"), runDriver(folder, "licence", "GERMAN"));
        // Picking GERMAN is expected to be saved as ui.language=de, while cancelling after the
        // refused key must not write a key file.
        assertEquals("de", load(new File(folder, "iddero-config.cfg")).getProperty("ui.language"));
        assertFalse(new File(folder, "iddero-config.key").exists());
    }

    @Test
    void fileExitAsksAndEndsOnlyWhenConfirmed() throws Exception {
        File folder = Gui.folder("start-exit");
        // A prepared config makes the driver's window mode start in English; ISO-8859-1 is the
        // encoding Properties.load reads.
        Files.write(new File(folder, "iddero-config.cfg").toPath(), "ui.language=en\n".getBytes("ISO-8859-1"));
        List<String> out = runDriver(folder, "window");
        String confirm = "exit: " + text(Locale.ROOT, "mainWindow.exit.confirm");
        // The menus line is skipped; the first Exit, answered with the second button, leaves the
        // window showing, and the second, answered with the first, ends the JVM with code 0.
        assertEquals(List.of(confirm, "showing: true", confirm, "exit 0"), out.subList(1, out.size()));
    }
}
