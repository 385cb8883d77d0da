/*
 * Text field limited by TextFormatter to maxLength characters, in insert mode, starting empty.
 */
package app.format;

public final class TextMaskField extends FormattedFieldWithFormatter {

	public TextMaskField (int maxLength) {
		this(new TextFormatter(maxLength));
	}

	private TextMaskField (TextFormatter formatter) {
		super();
		formatter.setOverwriteMode(false);
		setFormatterWithValue(formatter, "");
	}
}
