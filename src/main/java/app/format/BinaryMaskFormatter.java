/*
 * Formats an integer as a fixed-width binary string between an optional prefix and suffix, and
 * parses such text back to an Integer. The mask is built from a template of digits zeros, with
 * each zero turned into a digit slot. Only 0 and 1 may be typed, and empty slots show 0.
 */
package app.format;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import net.pelraro.StringUtil;

public final class BinaryMaskFormatter extends MaskFormatter {

	private String prefix = null;

	private String suffix;

	private int digits;

	private String template;

	public BinaryMaskFormatter (int digits, String prefix, String suffix) {
		super();
		this.prefix = prefix;
		this.suffix = suffix;
		this.digits = digits;
		// For example, digits 4 gives the template 0000, which the mask and the padding in
		// valueToString both reuse.
		this.template = StringUtil.repeat('0', digits);

		String affixMask = template.replace('0', '#');
		// For example, with digits 4, prefix b and no suffix, the mask is b####.
		affixMask = addAffixes(affixMask);
		try {
			setMask(affixMask);
		} catch (ParseException ex) {
			// ignore
		}
		setValidCharacters("01");
		setPlaceholderCharacter('0');
		setValueContainsLiteralCharacters(false);
		setCommitsOnValidEdit(true);
	}

	private String addAffixes (String template) {
		if (prefix != null) {
			template = prefix + template;
		}
		if (suffix != null) {
			template += suffix;
		}
		return template;
	}

	@Override
	public final Object stringToValue (String value) {

		if (!StringUtil.isEmpty(value)) {

			// remove prefix & suffix
			String number = value;
			if (prefix != null && number.startsWith(prefix)) {
				number = number.substring(prefix.length());
			}
			if (suffix != null && number.endsWith(suffix)) {
				// Cuts from the last occurrence of the suffix.
				number = number.substring(0, number.lastIndexOf(suffix));
			}

			// Parses base 2; for example, with prefix b, the text b0101 gives 5.
			return Integer.valueOf(number, 2);
		}

		// Empty text gives 0.
		return 0;
	}

	@Override
	public final String valueToString (Object value) {

		int number = 0;
		if (value != null) {
			number = ((Number) value).intValue();
		}
		String buffer = Integer.toBinaryString(number);
		int bins = buffer.length();
		if (bins > digits) {
			buffer = buffer.substring(bins - digits); // keep only the low-order digits
		} else {
			// Shorter values are left-padded from the template: with 4 digits, 5 is 101, so
			// template.substring(3) adds one 0, giving 0101.
			buffer = template.substring(bins) + buffer;
		}

		return addAffixes(buffer);
	}
}
