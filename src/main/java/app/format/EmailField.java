package app.format;

public final class EmailField extends FormatterField {

	public EmailField (int maxLength) {
		super();
		installFormatter(new EmailFormatter(maxLength));
	}
}
