/*
 * Checks that text is a dotted IPv4 address of four decimal parts, each 0 to 255 with no leading
 * zeros. It returns the text itself as the value, and null passes through unchanged.
 */
package app.format;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

// non constrained IP field: maximum length of 15 and numeric values within the acceptable bounds for each byte
public final class IpAddressFormatter extends DefaultFormatter {

	public IpAddressFormatter () {
		super();

		setCommitsOnValidEdit(true);
		setOverwriteMode(false);
	}

	@Override
	public final String valueToString (Object value) {
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	@Override
	public final Object stringToValue (String value) throws ParseException {

		if (value != null) {
			int length = value.length();

			if (length > 15) {
				throw new ParseException("Invalid length", 15);
			}

			int offset = 0;
			int separator = 0;

			// Walks four parts; a missing separator is allowed only for the fourth part, which
			// then runs to the end of the text. For example, 1.2.3 fails here.
			for (int i = 0; i < 4; i++) {
				separator = value.indexOf('.', offset);
				if (separator == -1) {
					if (i != 3) {
						throw new ParseException("Not enough byte separators", length - 1);
					}
					separator = length;
				}

				// An empty part, as in 1..2.3, fails to parse below.
				String digits = value.substring(offset, separator);
				int byteValue;
				try {
					byteValue = Integer.parseInt(digits);
				} catch (NumberFormatException ex) {
					throw new ParseException("Invalid byte value", separator - 1);
				}

				// Rejects negatives and leading zeros: 010 fails, but 0 passes.
				if (byteValue < 0 || byteValue > 255 || digits.charAt(0) == '0' &&
					byteValue != 0) {
					throw new ParseException("Invalid byte value " + digits, separator);
				}

				offset = separator + 1;
			}

			// After four parts, a separator before the end means extra text remains; for example,
			// 1.2.3.4.5 fails here.
			if (separator != length) {
				throw new ParseException("Too many byte separators", separator);
			}
		}

		return value;
	}
}
