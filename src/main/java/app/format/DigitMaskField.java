package app.format;

public final class DigitMaskField extends FormattedFieldWithFormatter {

	public DigitMaskField (int maxLength) {
		Mapping formatter = new Mapping(maxLength);
		formatter.setAllowedCharacters("0123456789*#");
		formatter.setAllowsInvalid(true);
		installFormatter(formatter);
	}
}
