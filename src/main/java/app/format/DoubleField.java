/*
 * Number field for Double values that uses a dot as decimal separator, with no grouping and no
 * trailing zeros.
 */
package app.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class DoubleField extends NumberField {

	private static final DecimalFormat format;
	static {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The dot is fixed whatever the default locale's separator is.
		symbols.setDecimalSeparator('.');
		format = new DecimalFormat("#.##################", symbols);
	}

	public DoubleField () {
		super(Double.class, format);
	}
}
