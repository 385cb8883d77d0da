/*
 * Text field for digit strings with an optional leading plus, backed by SignedNumberFormatter.
 */
package app.format;

public final class SignedNumberField extends FormattedFieldWithFormatter {

	public SignedNumberField (boolean allowEmpty, boolean prefixPlus, int maxLength) {
		super();
		installFormatter(new SignedNumberFormatter(allowEmpty, prefixPlus, maxLength));
	}
}
