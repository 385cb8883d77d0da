/*
 * Accepts text only when it is within the length limit and TextEncoder.isValidEmail approves it,
 * returning the text unchanged as the value. A maxLength of -1 means 256.
 */
package app.format;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

import image.TextEncoder;

public final class EmailFormatter extends DefaultFormatter {

	private int maxLength;

	public EmailFormatter (int maxLength) {
		super();
		this.maxLength = maxLength != -1 ? maxLength : 256;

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

		// Length is checked first, so an over-long address fails with the length message.
		if (value.length() > maxLength) {
			throw new ParseException("Invalid length", 0);
		}

		if (!TextEncoder.isValidEmail(value)) {
			throw new ParseException("Invalid e-mail address", 0);
		}

		return value;
	}
}
