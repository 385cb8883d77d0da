/*
 * Reads the whole stream into one UTF-8 string, then parses it by recursive descent with a single
 * cursor, pos, shared by every reader method. readValue looks at one character and hands off to
 * readObject, readArray, readString, readNumber or expectWord; objects and arrays call readValue
 * again for each member, so nesting follows the call stack. peek and next are the only bounds
 * checks, so any read past the end throws "Unexpected end of text". error stamps the current
 * offset into each IOException.
 */
package json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON text (UTF-8) whose top level is an object. Integral numbers
 * become Integer (Long when they do not fit), numbers with a fraction or an
 * exponent become Double. Syntax errors throw an IOException.
 */
public final class JsonParser {

	/**
	 * The whole JSON text; it is never changed after construction.
	 */
	private final String text;
	/**
	 * Offset of the next unread character; each reader leaves it just past what it consumed.
	 */
	private int pos;

	private JsonParser(String text) {
		this.text = text;
	}

	/**
	 * Parses the JSON object read from the stream, which is left open.
	 *
	 * @param in the UTF-8 JSON text
	 * @param strict kept for the callers, which pass false: reading stops at
	 *            the end of the object
	 * @return the top-level object
	 */
	public static JsonObject parse(InputStream in, boolean strict) throws IOException {
		// The stream is drained to its end before parsing starts, so a truncated object fails as
		// an end-of-text error rather than a read error.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) >= 0) {
			bytes.write(chunk, 0, n);
		}
		// Bytes are decoded as UTF-8 in one piece, so a multi-byte character is never split across
		// chunk boundaries.
		JsonParser parser = new JsonParser(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		parser.skipSpace();
		// A top-level array or scalar is rejected here, which is why the cast below cannot fail.
		if (parser.peek() != '{') {
			throw parser.error("Expected an object");
		}
		// Text after the closing brace is not examined: for "{} x" parsing returns an empty
		// object.
		return (JsonObject) parser.readValue();
	}

	private Object readValue() throws IOException {
		skipSpace();
		char c = peek();
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			expectWord("true");
			return Boolean.TRUE;
		case 'f':
			expectWord("false");
			return Boolean.FALSE;
		case 'n':
			expectWord("null");
			return null;
		default:
			// A leading minus or digit starts a number; '+' or '.' at the start fall through to
			// the error.
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("Unexpected character '" + c + "'");
		}
	}

	private JsonObject readObject() throws IOException {
		JsonObject object = new JsonObject();
		// The caller has already seen '{', so it is consumed without checking.
		pos++; // '{'
		skipSpace();
		// The empty object "{}" is handled before the loop, which otherwise requires a member name
		// first.
		if (peek() == '}') {
			pos++;
			return object;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("Expected a member name");
			}
			String name = readString();
			skipSpace();
			if (next() != ':') {
				throw error("Expected ':'");
			}
			// A repeated member name replaces the earlier value in the object's map: {"a":1,"a":2}
			// yields a = 2.
			object.put(name, readValue());
			skipSpace();
			// next() consumes the separator, so after ',' the loop starts on the next member name.
			char c = next();
			if (c == '}') {
				return object;
			}
			if (c != ',') {
				throw error("Expected ',' or '}'");
			}
		}
	}

	private ElementCollection readArray() throws IOException {
		ElementCollection array = new ElementCollection();
		// The caller has already seen '['.
		pos++; // '['
		skipSpace();
		if (peek() == ']') {
			pos++;
			return array;
		}
		while (true) {
			array.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']') {
				return array;
			}
			if (c != ',') {
				throw error("Expected ',' or ']'");
			}
		}
	}

	private String readString() throws IOException {
		StringBuilder sb = new StringBuilder();
		// The caller has already seen '"'; the loop ends at the first unescaped quote.
		pos++; // opening quote
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			// The character after a backslash picks the escape; an unknown one such as \x throws.
			c = next();
			switch (c) {
			case '"':
			case '\\':
			case '/':
				sb.append(c);
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("Bad unicode escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("Bad unicode escape");
				}
				pos += 4;
				break;
			default:
				throw error("Bad escape '\\" + c + "'");
			}
		}
	}

	/**
	 * Scans every sign, digit, dot and exponent character, then lets the library parse the slice,
	 * so a malformed run such as "1-2" fails there as "Bad number".
	 */
	private Number readNumber() throws IOException {
		int start = pos;
		boolean integral = true;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '.' || c == 'e' || c == 'E') {
				integral = false;
			} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
				break;
			}
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			if (integral) {
				// Examples: "42" gives Integer 42, "3000000000" is above Integer.MAX_VALUE and
				// gives Long, "1e3" gives Double 1000.0; a run too long for a long throws and
				// becomes "Bad number".
				long value = Long.parseLong(number);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			}
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("Bad number " + number);
		}
	}

	private void expectWord(String word) throws IOException {
		// Checks the whole literal at pos, so "tru" or "nul" throw "Expected true" or "Expected
		// null".
		if (!text.startsWith(word, pos)) {
			throw error("Expected " + word);
		}
		pos += word.length();
	}

	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// Only space, tab, newline and carriage return count as whitespace.
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				break;
			}
			pos++;
		}
	}

	private char peek() throws IOException {
		if (pos >= text.length()) {
			throw error("Unexpected end of text");
		}
		return text.charAt(pos);
	}

	private char next() throws IOException {
		char c = peek();
		pos++;
		return c;
	}

	/**
	 * pos is where reading stopped; after next() it already lies one past the offending character.
	 */
	private IOException error(String message) {
		return new IOException("JSON: " + message + " at offset " + pos);
	}
}
