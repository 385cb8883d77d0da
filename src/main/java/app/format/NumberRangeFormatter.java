/*
 * NumberFormatter that can append a suffix when formatting and strip it when parsing. When
 * allowEmpty is set, it maps between empty text and a null value. Edits commit on each valid
 * change.
 */
package app.format;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

import util.log.Log;

public final class NumberRangeFormatter extends NumberFormatter {

	private boolean allowEmpty;

	private String suffix;

	public NumberRangeFormatter (Class valueClass, NumberFormat format) {
		super(format);
		setValueClass(valueClass);
		setCommitsOnValidEdit(true);
	}

	public final void setAllowEmpty (boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public final void setSuffix (String suffix) {
		this.suffix = suffix;
	}

	@Override
	public final String valueToString (Object value) throws ParseException {

		try {
			// With allowEmpty, null shows as empty text instead of going to NumberFormatter.
			if (allowEmpty && value == null) {
				return "";
			}

			String formatted = super.valueToString(value);

			if (suffix != null) {
				formatted += suffix;
			}

			return formatted;

		} catch (IllegalArgumentException ex) {
			// Logs the value's class and the value, then rethrows the same exception.
			Log.logError("Error formatting value: class=" + value.getClass() + ", value=" +
			value, ex);
			throw ex;
		}
	}

	@Override
	public final Object stringToValue (String value) throws ParseException {

		String number = value;
		// For example, with suffix " %", the text "12 %" is parsed as "12".
		if (suffix != null && number.endsWith(suffix)) {
			number = number.substring(0, number.lastIndexOf(suffix));
		}

		// Checked after the suffix is stripped, so text made only of the suffix also counts as
		// empty.
		if (allowEmpty && number.isEmpty()) {
			return null;

		} else {
			return super.stringToValue(number);
		}

	}
}
