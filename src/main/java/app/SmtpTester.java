/*
 * Tests the e-mail settings by reading the SMTP parameters of the e-mail section and building a
 * client from them. It then composes a message body that lists those settings and hands both to an
 * SmtpTestWorker, which sends the message in the background. The method returns once the worker is
 * started, and the worker reports the result.
 */
package app;

import app.i18n.Messages;
import app.model.SectionNode;
import net.TlsSocketFactory;
import net.pelraro.StringUtil;
import ui.MainWindow;

final class SmtpTester {
    private SectionNode node;
    /**
     * Package-visible so that SmtpTestWorker can use it as the parent of its result dialogs.
     */
    MainWindow frame;

    public SmtpTester(SectionNode node, MainWindow mainFrame) {
        this.node = node;
        frame = mainFrame;
    }

    public final void sendTestEmail() {
        Number portNumber;
        int encryption;
        StringBuilder message;
        StringUtil client;
        int port;
        String encryptionMethodName;
        String username;
        String password;
        String sender;
        String recipients;
        String host;
        boolean auth;
        host = (String) this.node.getParamValue("smtpHost");
        portNumber = (Number) this.node.getParamValue("smtpPort");
        // smtpAuth and smtpPort must be set: unboxing and intValue on a null value throw.
        auth = (Boolean) this.node.getParamValue("smtpAuth");
        username = (String) this.node.getParamValue("smtpUsername");
        password = (String) this.node.getParamValue("smtpPassword");
        encryptionMethodName = (String) this.node.getParamValue("smtpEncryption");
        sender = (String) this.node.getParamValue("emailFrom");
        recipients = (String) this.node.getParamValue("emailTo");
        // Maps none to 0, ssl to 1 and starttls to 2; any other name, including null, falls back
        // to 0, while the message still shows the raw name's translation.
        if ("none".equals(encryptionMethodName)) {
            encryption = 0;
        } else if ("ssl".equals(encryptionMethodName)) {
            encryption = 1;
        } else if ("starttls".equals(encryptionMethodName)) {
            encryption = 2;
        } else {
            encryption = 0;
        }
        (client = new StringUtil()).setSocketFactory(new TlsSocketFactory());
        client.setDebug(true);
        client.setHost(host);
        client.setPort(port = portNumber.intValue());
        client.setSecurity(encryption);
        if (auth) {
            // Credentials are passed only when authentication is on; otherwise username and
            // password are used nowhere.
            client.setCredentials(username, password);
        }
        client.setLocalHostname("iddero-1");
        (message = new StringBuilder()).append(Messages.translateOrDefault("email.smtp.test.msgHeader") + "\n" + "\n");
        message.append(Messages.translateOrDefault("email.smtp.host") + ": " + host + "\n");
        message.append(Messages.translateOrDefault("email.smtp.port") + ": " + port + "\n");
        message.append(Messages.translateOrDefault("email.smtp.auth") + ": " + Messages.translateOrDefault(auth ? "general.yes" : "general.no") + "\n");
        if (auth) {
            message.append(Messages.translateOrDefault("email.smtp.username") + ": " + username + "\n");
            // The password is shown as one asterisk per character, so "abc" appears as "***"; a
            // null password gives an empty value.
            message.append(Messages.translateOrDefault("email.smtp.password") + ": " + ((password != null) ? StringUtil.repeat('*', password.length()) : "") + "\n");
        }
        message.append(Messages.translateOrDefault("email.smtp.encryption") + ": " + Messages.translateOrDefault(("email.smtp.encryption." + encryptionMethodName)) + "\n" + "\n");
        message.append(Messages.translateOrDefault("email.smtp.test.msgFooter") + "\n");
        SmtpTestWorker testWorker;
        testWorker = new SmtpTestWorker(this, frame, Messages.translateOrDefault("email.smtp.test.worker.title"), Messages.translateOrDefault("email.smtp.test.worker.text"), client, sender, recipients, message.toString());
        testWorker.start();
    }
}
