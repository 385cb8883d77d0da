/*
 * Strips from both ends every character that appears in a given set of quote characters; null
 * input gives null.
 */
package text;

/** Strips surrounding quote characters from a value. */
public final class QuoteTrimmer {

    private QuoteTrimmer() {
    }

    public static String trim(String s, String quoteChars) {
        if (s == null) {
            return null;
        }
        int begin = 0, end = s.length();
        while (begin < end && quoteChars.indexOf(s.charAt(begin)) >= 0) {
            begin++;
        }
        // The second loop stops at begin, so a value made only of quote characters, such as two
        // apostrophes, becomes an empty string.
        while (end > begin && quoteChars.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(begin, end);
    }
}
