package app.format;

public final class TextMaskField extends FormattedFieldWithFormatter {

	public TextMaskField (int maxLength) {
		this(new Mapping(maxLength));
	}

	private TextMaskField (Mapping formatter) {
		super();
		formatter.setOverwriteMode(false);
		setFormatterWithValue(formatter, "");
	}
}
