package image;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text encodings for e-mail: the subject of a notification as an RFC 2047
 * encoded word, and the check of an e-mail address.
 */
public final class TextEncoder {

    /** An encoded word in base 64: =?charset?B?text?= */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?[Bb]\\?([^?]*)\\?=");

    /** An address of the form local@domain.tld. */
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    private TextEncoder() {
    }

    /**
     * Encode a text as an RFC 2047 encoded word in UTF-8 and base 64. A text
     * of printable US-ASCII characters is returned unchanged, unless it holds
     * what reads as an encoded word.
     */
    public static String encode(String text) {
        // Text that already looks like an encoded word is encoded again. Decoding it then restores
        // the literal text instead of interpreting the fake word.
        boolean plain = !ENCODED_WORD.matcher(text).find();
        for (int i = 0; plain && i < text.length(); i++) {
            char c = text.charAt(i);
            // Only characters 32..126 count as plain. A tab, control characters or non-ASCII text
            // force encoding, so "Café" becomes "=?UTF-8?B?Q2Fmw6k=?=".
            plain = c >= 32 && c <= 126;
        }
        return plain ? text : "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    /**
     * Decode the RFC 2047 encoded words in a text; the rest of the text is
     * kept, except the white space between two encoded words.
     *
     * @throws UnsupportedEncodingException
     *             If an encoded word names an unknown character set.
     */
    public static String decode(String text) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Matcher m = ENCODED_WORD.matcher(text);
        int last = 0;
        while (m.find()) {
            String between = text.substring(last, m.start());
            // Text before the first word is always kept. A gap made only of white space between
            // two words is dropped.
            if (last == 0 || !between.trim().isEmpty()) {
                sb.append(between);
            }
            // Malformed base 64 makes the decoder throw an IllegalArgumentException.
            byte[] bytes = Base64.getDecoder().decode(m.group(2));
            // The character set comes from the word itself. An unknown name throws
            // UnsupportedEncodingException.
            sb.append(new String(bytes, m.group(1)));
            last = m.end();
        }
        sb.append(text.substring(last));
        return sb.toString();
    }

    /**
     * Check that a text is an e-mail address of the form local@domain.tld.
     */
    public static boolean isValidEmail(String text) {
        return EMAIL.matcher(text).matches();
    }

}
