package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import net.TlsSocketFactory;
import net.pelraro.SmtpReplyException;
import net.pelraro.StringUtil;

/**
 * The test e-mail of the e-mail section, sent to a GreenMail server on free
 * ports of 127.0.0.1 (plain SMTP and SMTPS with a certificate for 127.0.0.1),
 * and the rules of the SMTP client under it.
 */
class EmailTestTest {

    /**
     * The server is shared by all tests. Mailboxes are purged before each test, so message counts
     * start at zero.
     */
    private static GreenMail mail;
    /**
     * The port is read back after start because the setups ask for port 0, which lets the system
     * choose a free port.
     */
    private static int smtp;
    private static int smtps;
    /**
     * This holds the JVM default SSL context from before the tests, so it can be put back after
     * all tests run.
     */
    private static SSLContext saved;

    @BeforeAll
    static void server() throws Exception {
        Gui.start();
        // GreenMail's own certificate names no host: SMTPS gets a key for 127.0.0.1, made by the JDK's keytool
        File key = new File(Gui.folder("smtps"), "smtps.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "greenmail", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", key.getPath(), "-storepass", "changeit")
                .inheritIO().start().waitFor());
        // The property is set before GreenMail is constructed, so its SMTPS setup picks up this
        // keystore.
        System.setProperty("greenmail.tls.keystore.file", key.getPath());
        mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"),
                new ServerSetup(0, "127.0.0.1", "smtps") });
        mail.start();
        // This account is the one the authenticated sends log in as. The wrong-password cases are
        // checked against it.
        mail.setUser("carol@example.com", "carol", "s3cret");
        smtp = mail.getSmtp().getPort();
        smtps = mail.getSmtps().getPort();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            ks.load(in, "changeit".toCharArray());
        }
        // The trust manager is built from the same keystore the server uses, so the server's
        // self-signed certificate passes verification.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        // The program's socket factory takes the JVM's default TLS settings.
        saved = SSLContext.getDefault();
        // This changes TLS for the whole JVM, which is why the previous context is saved and
        // restored in stop.
        SSLContext.setDefault(trusting);
    }

    @AfterAll
    static void stop() {
        SSLContext.setDefault(saved);
        mail.stop();
    }

    @BeforeEach
    void empty() throws Exception {
        mail.purgeEmailFromAllMailboxes();
    }

    @Test
    void testMailReachesTheServerWithTheSettingsInItsBody() throws Exception {
        assertEquals(List.of(Gui.text("email.smtp.test.worker.title"), Gui.text("dialog.info"),
                Gui.text("email.smtp.test.success")),
                send("127.0.0.1", smtp, "none", null, null, "alice@example.com", "bob@example.com"));
        // The second send uses SMTPS with authentication, to cover the other branch of the
        // section's settings.
        assertEquals(List.of(Gui.text("email.smtp.test.worker.title"), Gui.text("dialog.info"),
                Gui.text("email.smtp.test.success")),
                send("127.0.0.1", smtps, "ssl", "carol", "s3cret", "carol@example.com", "dave@example.com"));
        MimeMessage[] got = mail.getReceivedMessages();
        // Messages arrive in the order they were sent, so got[0] is the plain send and got[1] is
        // the SMTPS send.
        assertEquals(2, got.length);
        assertEquals("alice@example.com", got[0].getFrom()[0].toString());
        assertEquals("bob@example.com", got[0].getAllRecipients()[0].toString());
        assertEquals(Gui.text("email.smtp.test.subject"), got[0].getSubject());
        assertTrue(GreenMailUtil.getBody(got[0]).contains(lines("email.smtp.host", "127.0.0.1",
                "email.smtp.port", "" + smtp, "email.smtp.auth", Gui.text("general.no"),
                "email.smtp.encryption", Gui.text("email.smtp.encryption.none"))));
        assertEquals("dave@example.com", got[1].getAllRecipients()[0].toString());
        // The body is expected to list the username but show the password as "******".
        assertTrue(GreenMailUtil.getBody(got[1]).contains(lines("email.smtp.port", "" + smtps,
                "email.smtp.auth", Gui.text("general.yes"), "email.smtp.username", "carol",
                "email.smtp.password", "******",
                "email.smtp.encryption", Gui.text("email.smtp.encryption.ssl"))));
    }

    @Test
    void failuresShowTheirMessages() throws Exception {
        int closed;
        // The socket is opened and closed at once, so the port it had is probably free when the
        // test connects to it, and the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String error = Gui.text("dialog.error");
        // The expected messages are checked with startsWith. The wrong-password case therefore
        // needs only the server's 535 reply code after the blank line, not its full text.
        String[][] rows = {
                // host, port, encryption, user, password -> message (start)
                { "127.0.0.1", "" + smtp, "none", "carol", "wrong",
                        Gui.text("email.smtp.test.failure.unexpected") + "\n\n535 " },
                { "no-such-host.invalid", "" + smtp, "none", null, null,
                        Gui.text("email.smtp.test.failure.unknownHostException") },
                { "127.0.0.1", "" + closed, "none", null, null, Gui.text("email.smtp.test.failure.connectException") },
                { "127.0.0.1", "" + smtp, "ssl", null, null, Gui.text("email.smtp.test.failure") } };
        for (String[] r : rows) {
            List<String> shown = send(r[0], Integer.parseInt(r[1]), r[2], r[3], r[4], "a@example.com", "b@example.com");
            // Every failure opens the progress window and then an error dialog. The host and port
            // are passed as the assertion message so a failing row can be identified.
            assertEquals(List.of(Gui.text("email.smtp.test.worker.title"), error), shown.subList(0, 2), r[0] + ":" + r[1]);
            assertTrue(shown.get(2).startsWith(r[5]), shown.get(2));
        }
        // No failing case may deliver a message.
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    void authTriesPlainThenLogin() throws Exception {
        // Each expected list starts after the EHLO line. With the right password, AUTH PLAIN
        // succeeds and MAIL FROM follows. With the wrong one, AUTH PLAIN is rejected, the client
        // falls back to AUTH LOGIN with its two encoded lines, and then sends QUIT.
        String[][] rows = {
                // password -> commands after EHLO
                { "s3cret", "AUTH PLAIN AGNhcm9sAHMzY3JldA==", "MAIL FROM: <carol@example.com>" },
                { "wrong", "AUTH PLAIN AGNhcm9sAHdyb25n", "AUTH LOGIN", "Y2Fyb2w=", "d3Jvbmc=", "QUIT" } };
        for (String[] r : rows) {
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            StringUtil client = client(sent);
            client.setCredentials("carol", r[0]);
            if (r[0].equals("wrong")) {
                SmtpReplyException e = assertThrows(SmtpReplyException.class,
                        () -> client.send("carol@example.com", "dave@example.com", "s", "b"));
                assertTrue(e.getMessage().startsWith("535 "), e.getMessage());
            } else {
                client.send("carol@example.com", "dave@example.com", "s", "b");
            }
            // The recorded bytes are split on CRLF into one command per line. Index 0, the EHLO
            // line, is skipped by the comparison below.
            List<String> commands = Arrays.asList(sent.toString("US-ASCII").split("\r\n"));
            // Only the first r.length - 1 commands after EHLO are compared. For the successful row
            // that is the AUTH and MAIL FROM lines, and anything later is ignored.
            assertEquals(Arrays.asList(r).subList(1, r.length), commands.subList(1, r.length));
        }
        // Only the row with the right password delivers a message.
        assertEquals(1, mail.getReceivedMessages().length);
    }

    @Test
    void linesStartingWithADotArriveUnchanged() throws Exception {
        // the client stuffs in chunks of 512 bytes: a line also starts at byte 512 of the body
        String body = ".\n..two\n.lead\n" + "x".repeat(497) + "\n.edge\nend";
        StringUtil client = client(new ByteArrayOutputStream());
        client.send("alice@example.com", "bob@example.com", "dots", body);
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(1, got.length);
        // The server sees CRLF line ends, and every dot-led line must come back without an added
        // or missing dot.
        assertEquals(body.replace("\n", "\r\n"), GreenMailUtil.getBody(got[0]));
    }

    /** A client over SMTPS that trusts GreenMail and records what it sends. */
    private static StringUtil client(ByteArrayOutputStream sent) {
        StringUtil client = new StringUtil();
        // Only createSocket(host, port) is overridden, so the real TLS socket is wrapped in a Tap
        // that records what the client writes.
        client.setSocketFactory(new TlsSocketFactory() {
            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return new Tap(super.createSocket(host, port), sent);
            }
        });
        client.setDebug(true);
        client.setLocalHostname("iddero-1");
        client.setHost("127.0.0.1");
        // The client connects to the SMTPS port, so these client tests use the JVM-wide trusting
        // context installed in server.
        client.setPort(smtps);
        client.setSecurity(1);
        return client;
    }

    /**
     * Arguments are read in pairs of label key and value. Each pair becomes "label: value"
     * followed by CRLF. The final trim drops the last CRLF, so contains can match the block
     * anywhere in the body.
     */
    private static String lines(String... keyValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyValue.length; i += 2) {
            sb.append(Gui.text(keyValue[i])).append(": ").append(keyValue[i + 1]).append("\r\n");
        }
        return sb.toString().trim();
    }

    /**
     * In a new project, selects the e-mail section, fills its fields through
     * their editors, presses the test button, and returns the titles of the
     * windows that opened (progress, result) and the result message; closes it.
     */
    private static List<String> send(String host, int port, String encryption, String user, String password,
            String from, String to) {
        // Refreshing first gives every send a new project, so settings from the previous call do
        // not carry over.
        Gui.onEdt(Gui.start()::refresh);
        Gui.onEdt(() -> {
            JTree tree = null;
            // The loop keeps the last tree named "projecttree". The email section is then found by
            // its label text among the root's children.
            for (JTree t : Gui.findAll(Gui.window(), JTree.class)) {
                tree = "projecttree".equals(t.getName()) ? t : tree;
            }
            TreeModel m = tree.getModel();
            for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
                if (Gui.text("sectionId.email").equals(m.getChild(m.getRoot(), i).toString())) {
                    tree.setSelectionPath(new TreePath(new Object[] { m.getRoot(), m.getChild(m.getRoot(), i) }));
                }
            }
        });
        type("email.smtp.host", host);
        type("email.smtp.port", "" + port);
        Gui.onEdt(() -> ((JComboBox<?>) editor("email.smtp.encryption")).setSelectedItem(encryption));
        // The auth checkbox is clicked only when a user is given, so a send without a user leaves
        // authentication off and the credential fields untouched.
        if (user != null) {
            Gui.onEdt(((JCheckBox) editor("email.smtp.auth"))::doClick);
            type("email.smtp.username", user);
            type("email.smtp.password", password);
        }
        type("email.from", from);
        type("email.to", to);
        // The list is synchronized because the listener adds titles on the event thread while this
        // thread reads them.
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        AWTEventListener opened = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
                shown.add(((Dialog) e.getSource()).getTitle());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
        try {
            JButton test = Gui.find((JComponent) editor("email.smtp.test"), JButton.class);
            // The click is queued rather than run and waited for, so this thread is free to watch
            // the windows that the test button opens.
            Gui.later(test::doClick);
            long end = System.currentTimeMillis() + 30000;
            // The loop waits up to 30 seconds for two dialog titles, the progress window and then
            // the result. If they do not arrive, shown.get(1) below fails the test.
            while (shown.size() < 2 && System.currentTimeMillis() < end) {
                Gui.pause(50);
            }
            JDialog result = Gui.dialog(shown.get(1));
            shown.add(Gui.message(result));
            Gui.press(result, null);
            Gui.noDialog();
        } finally {
            // The global listener is removed even on failure, so later sends do not record stray
            // titles.
            Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        }
        return shown;
    }

    /** Types into the field of the labelled editor and commits it, as leaving the field does. */
    private static void type(String labelKey, String text) {
        Gui.onEdt(() -> {
            JFormattedTextField f = (JFormattedTextField) editor(labelKey);
            f.setText(text);
            try {
                // commitEdit makes the field hand its value over, the way leaving the field does.
                // A value the formatter rejects becomes an IllegalStateException that names the
                // label.
                f.commitEdit();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(labelKey, e);
            }
        });
    }

    /** The editor of the parameter panel with the label (its component is named by it). */
    private static Component editor(String labelKey) {
        for (Component x : Gui.findAll(Gui.window(), Component.class)) {
            // Components are matched by their name, which is the label text. Only showing ones
            // count, so hidden editors with the same name in other sections are skipped.
            if (Gui.text(labelKey).equals(x.getName()) && x.isShowing()) {
                return x;
            }
        }
        throw new AssertionError("No editor " + labelKey);
    }

    /** A socket that copies what is written to it. */
    private static final class Tap extends Socket {
        private final Socket socket;
        private final ByteArrayOutputStream copy;

        Tap(Socket socket, ByteArrayOutputStream copy) {
            this.socket = socket;
            this.copy = copy;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Bytes go into the copy before they reach the socket. FilterOutputStream
                    // sends write(byte[]) through this method, so whole-array writes are recorded
                    // too.
                    copy.write(b, off, len);
                    out.write(b, off, len);
                }
            };
        }

        @Override
        public void setSoTimeout(int timeout) throws SocketException {
            socket.setSoTimeout(timeout);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
