/*
 * Text field of at most maxLength digits, * or #, which allows invalid edits while typing.
 */
package app.format;

public final class DigitMaskField extends FormattedFieldWithFormatter {

	public DigitMaskField (int maxLength) {
		TextFormatter formatter = new TextFormatter(maxLength);
		formatter.setAllowedCharacters("0123456789*#");
		formatter.setAllowsInvalid(true);
		installFormatter(formatter);
	}
}
