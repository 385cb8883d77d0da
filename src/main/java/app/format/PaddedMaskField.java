/*
 * Field of exactly maxLength digit slots, padded with 0 placeholders and starting as all zeros.
 */
package app.format;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import net.pelraro.StringUtil;

public final class PaddedMaskField extends FormattedFieldWithFormatter {

	public PaddedMaskField (int maxLength) {
		super();

		MaskFormatter formatter;
		try {
			formatter = new MaskFormatter(StringUtil.repeat('#', maxLength));
			formatter.setPlaceholderCharacter('0');
			formatter.setCommitsOnValidEdit(true);
		} catch (ParseException ex) {
			// The constructor cannot throw the checked ParseException, so mask errors are rethrown
			// unchecked.
			throw new IllegalArgumentException(ex);
		}

		setFormatterWithValue(formatter, StringUtil.repeat('0', maxLength));
	}
}
