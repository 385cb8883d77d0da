package app.format;

public final class SignedNumberField extends FormattedFieldWithFormatter {

	public SignedNumberField (boolean signed, boolean prefixPlus, int maxLength) {
		super();
		installFormatter(new SignedNumberFormatter(signed, prefixPlus, maxLength));
	}
}
