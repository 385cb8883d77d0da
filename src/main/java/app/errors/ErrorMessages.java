package app.errors;

import app.i18n.Messages;

/**
 * Translated text for a device operation that failed. Modes: "upload", "getFwInfo", "physicalAddress",
 * "installLogin"; status: the HTTP status, -1 when no HTTP answer came (connection failed).
 * <p>
 * Keys, the first found wins: "&lt;mode&gt;.error.&lt;status&gt;", "error.http.&lt;status&gt;", "error.http" ({0} = status);
 * for -1: "&lt;mode&gt;.error.connection", "error.connection".
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String describe(String mode, int status) {
        // -1 means no HTTP answer, so the status keys are not tried.
        if (status == -1) {
            String text = Messages.translate(mode + ".error.connection");
            return text != null ? text : Messages.translateOrDefault("error.connection");
        }
        String text = Messages.translate(mode + ".error." + status);
        if (text == null) text = Messages.translate("error.http." + status);
        // The last resort always gives text: the generic message with the status as {0}.
        return text != null ? text : Messages.format("error.http", Integer.toString(status));
    }
}
