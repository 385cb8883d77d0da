package app.format;

public final class TemplateMaskField extends FormattedFieldWithFormatter {

	public TemplateMaskField (int maxLength, int minLength, String rulePrefix) {
		super();

		Mapping formatter = new Mapping(maxLength, minLength, rulePrefix);
		formatter.setOverwriteMode(false);
		formatter.setAllowsInvalid(true);
		setFormatterWithValue(formatter, "");
	}
}
