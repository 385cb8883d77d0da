/*
 * Base for formatted text fields that installs one formatter for all field states and, optionally,
 * an initial value.
 */
package app.format;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

public class FormattedFieldWithFormatter extends JFormattedTextField {

	protected final void installFormatter (AbstractFormatter formatter) {
		setFormatterWithValue(formatter, null);
	}

	protected void setFormatterWithValue (AbstractFormatter formatter, Object value) {

		// The old factory and value are cleared before the new factory goes in, and the value is
		// set only afterwards, so it is formatted by the new formatter.
		if (value != null) {
			setFormatterFactory(null);
			setValue(null);
		}

		DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
		setFormatterFactory(factory);

		if (value != null) {
			setValue(value);
		}
	}
}
