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
			int hypen = 0;

			for (int i = 0; i < 4; i++) {
				hypen = value.indexOf('.', offset);
				if (hypen == -1) {
					if (i != 3) {
						throw new ParseException("Not enough byte separators", length - 1);
					}
					hypen = length;
				}

				String digits = value.substring(offset, hypen);
				int byteValue;
				try {
					byteValue = Integer.parseInt(digits);
				} catch (NumberFormatException ex) {
					throw new ParseException("Invalid byte value", hypen - 1);
				}

				if (byteValue < 0 || byteValue > 255 || digits.charAt(0) == '0' &&
					byteValue != 0) {
					throw new ParseException("Invalid byte value " + digits, hypen);
				}

				offset = hypen + 1;
			}

			if (hypen != length) {
				throw new ParseException("Too many byte separators", hypen);
			}
		}

		return value;
	}
}
