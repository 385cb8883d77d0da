/*
 * Text field whose value must be a valid e-mail address of limited length.
 */
package app.format;

public final class EmailField extends FormattedFieldWithFormatter {

	public EmailField (int maxLength) {
		super();
		installFormatter(new EmailFormatter(maxLength));
	}
}
