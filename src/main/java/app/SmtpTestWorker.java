/*
 * Sends one SMTP test message as a BackgroundTask and reports the result. doWork records a
 * translated failure message, and onFinished shows success or that message in a dialog over the
 * tester's frame.
 */
package app;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.swing.JFrame;

import app.i18n.Messages;
import app.swing.BackgroundTask;
import net.pelraro.SmtpException;
import net.pelraro.StringUtil;
import ui.Dialogs;

final class SmtpTestWorker extends BackgroundTask {

    /**
     * Stays null when the send returns normally; onFinished reads null as success.
     */
    private String resultMessage = null;
    /**
     * The configured client that SmtpTester built; this worker only calls send on it.
     */
    private StringUtil smtpClient;
    private String from;
    private String to;
    private String body;
    private SmtpTester tester;

    SmtpTestWorker(SmtpTester tester, JFrame frame, String title, String description, StringUtil smtpClient, String from, String to, String body) {
        super(frame, title, description);
        this.tester = tester;
        this.smtpClient = smtpClient;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    @Override
    protected final void doWork() {
        try {
            smtpClient.send(from, to, Messages.translateOrDefault("email.smtp.test.subject"), this.body);
        } catch (SmtpException e) {
            // For an SMTP error the server's message is appended after a blank line. The catch
            // order matters: unknown host and refused connection get their own texts before the
            // catch-all for any other exception.
            resultMessage = Messages.translateOrDefault("email.smtp.test.failure.unexpected") + "\n\n" + e.getMessage();
        } catch (UnknownHostException uhe) {
            resultMessage = Messages.translateOrDefault("email.smtp.test.failure.unknownHostException");
        } catch (ConnectException ce) {
            resultMessage = Messages.translateOrDefault("email.smtp.test.failure.connectException");
        } catch (Exception e) {
            resultMessage = Messages.translateOrDefault("email.smtp.test.failure");
        }
    }

    @Override
    protected final void onFinished() {
        if (resultMessage == null) {
            Dialogs.showInfo(tester.frame, Messages.translateOrDefault("email.smtp.test.success"));
        } else {
            Dialogs.showError(tester.frame, resultMessage);
        }
    }
}
