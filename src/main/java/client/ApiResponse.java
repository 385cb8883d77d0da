package client;

import java.util.HashMap;
import java.util.Map;

/**
 * An answer of the device: a flat JSON object (see {@link DeviceClient}), read by hand.
 * Values are kept as text; JSON null gives null.
 */
public final class ApiResponse {

    private final Map<String, String> values = new HashMap<>();
    private final String text;
    private int pos;

    ApiResponse(String text) {
        this.text = text;
        expect('{');
        skipSpace();
        if (peek() == '}') return;
        while (true) {
            skipSpace();
            String name = readString();
            skipSpace();
            expect(':');
            skipSpace();
            values.put(name, peek() == '"' ? readString() : readLiteral());
            skipSpace();
            if (peek() == '}') return;
            expect(',');
        }
    }

    /** Platform name of the device; the same words as the project's platform. */
    public String getPlatform() {
        return values.get("platform");
    }

    /** Firmware version of the device, e.g. "4.2.1". */
    public String getFirmware() {
        return values.get("firmware");
    }

    /** Whether the firmware can keep data (general, timers, scenes) over a project upload. */
    public boolean hasKeepOptions() {
        return Boolean.parseBoolean(values.get("keepOptions"));
    }

    String get(String name) {
        return values.get(name);
    }

    private char peek() {
        if (pos >= text.length()) throw new IllegalArgumentException("Unexpected end of JSON");
        return text.charAt(pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private void expect(char c) {
        skipSpace();
        if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in JSON");
        pos++;
    }

    private String readString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        char c;
        while ((c = peek()) != '"') {
            pos++;
            if (c == '\\') {
                c = peek();
                pos++;
                switch (c) {
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'u':
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                    break;
                default: // '"', '\\', '/'
                }
            }
            sb.append(c);
        }
        pos++;
        return sb.toString();
    }

    private String readLiteral() {
        int start = pos;
        while (pos < text.length() && ",}".indexOf(text.charAt(pos)) == -1) pos++;
        String literal = text.substring(start, pos).trim();
        return literal.equals("null") ? null : literal;
    }
}
