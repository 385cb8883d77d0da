package app.format;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A formatter for texts: the text is the value, as long as its length lies
 * between the minimum and the maximum, it starts with the rule prefix when
 * one is given, and all its characters are allowed ones. A <b>null</b>
 * value shows as an empty text. Valid edits are committed at once.
 */
public final class TextFormatter extends DefaultFormatter {

	private final int maxLength;

	private final int minLength;

	private final String rulePrefix;

	private String allowedCharacters;

	public TextFormatter (int maxLength) {
		this(maxLength, 0, null);
	}

	public TextFormatter (int maxLength, int minLength, String rulePrefix) {
		super();
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.rulePrefix = rulePrefix;
		// Every valid edit commits at once.
		setCommitsOnValidEdit(true);
	}

	/**
	 * Limit the text to the given characters; <b>null</b> allows any.
	 */
	public final void setAllowedCharacters (String allowedCharacters) {
		this.allowedCharacters = allowedCharacters;
	}

	@Override
	public final String valueToString (Object value) {
		if (value == null) {
			// null shows as "", but "" reads back as an empty String, not as null.
			return "";
		}
		return value.toString();
	}

	@Override
	public final Object stringToValue (String text) throws ParseException {

		int length = text.length();
		// The length is counted in chars. The default minimum of 0 accepts empty text; with a
		// maximum of 14, a 15-char text fails with offset 15.
		if (length > maxLength || length < minLength) {
			throw new ParseException("Invalid length", length);
		}

		// The prefix is checked after the length, so it counts toward the length.
		if (rulePrefix != null && !text.startsWith(rulePrefix)) {
			throw new ParseException("Invalid prefix", 0);
		}

		if (allowedCharacters != null) {
			for (int i = 0; i < length; i++) {
				// The error offset is the index of the first character that is not allowed.
				if (allowedCharacters.indexOf(text.charAt(i)) == -1) {
					throw new ParseException("Invalid char", i);
				}
			}
		}

		return text;
	}
}
