/*
 * Accepts a digit string of up to maxLength characters and returns it as a String, not a number.
 * When prefixPlus is set, it requires and strips a leading +, and valueToString adds the + back
 * for non-empty values. Empty text is accepted only when allowEmpty is set.
 */
package app.format;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

import net.pelraro.StringUtil;

public final class SignedNumberFormatter extends DefaultFormatter {

	private int maxLength;

	private boolean allowEmpty;

	private boolean prefixPlus;

	public SignedNumberFormatter (boolean allowEmpty, boolean prefixPlus, int maxLength) {
		super();
		this.allowEmpty = allowEmpty;
		this.maxLength = maxLength;
		this.prefixPlus = prefixPlus;

		setCommitsOnValidEdit(true);
		setOverwriteMode(false);
	}

	@Override
	public final Object stringToValue (String text) throws ParseException {

		if (text == null) {
			return text;
		}

		boolean empty = false;
		int length = text.length();
		if (length == 0) {
			empty = true;
		}

		// The length includes the +, so with maxLength 3, +12 passes and +123 fails.
		if (!allowEmpty && empty || length > maxLength) {
			throw new ParseException("Invalid length", length - 1);
		}

		if (!empty && prefixPlus) {
			// With the prefix, at least one digit must follow and the first can't be 0: +5 passes,
			// while + and +05 fail.
			if (length < 2 || text.charAt(0) != '+' || text.charAt(1) == '0') {
				throw new ParseException("Invalid format", length);
			}
		}

		// Skips the + when scanning; on empty text, the loop does not run.
		int start = prefixPlus ? 1 : 0;
		for (int i = start; i < length; i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				throw new ParseException("Invalid char", i);
			}
		}

		// the leading '+' is not part of the value
		return text.substring(!empty && prefixPlus ? 1 : 0);
	}

	@Override
	public final String valueToString (Object value) {

		if (value == null) {
			return null;
		}

		String formatted = value.toString();
		// Empty values stay empty, so an allowed empty field round-trips without gaining a +.
		if (prefixPlus && !StringUtil.isEmpty(formatted)) {
			formatted = "+" + formatted;
		}

		return formatted;
	}
}
