/*
 * Text field using a TextFormatter with maximum and minimum lengths and a rule prefix; it inserts
 * rather than overwrites, allows invalid edits, and starts empty.
 */
package app.format;

public final class TemplateMaskField extends FormattedFieldWithFormatter {

	public TemplateMaskField (int maxLength, int minLength, String rulePrefix) {
		super();

		TextFormatter formatter = new TextFormatter(maxLength, minLength, rulePrefix);
		formatter.setOverwriteMode(false);
		formatter.setAllowsInvalid(true);
		setFormatterWithValue(formatter, "");
	}
}
