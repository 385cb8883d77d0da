/*
 * Number field for Long values shown as plain integers without grouping.
 */
package app.format;

import java.text.DecimalFormat;

public final class LongField extends NumberField {

	private static final DecimalFormat format = new DecimalFormat("#");

	public LongField () {
		super(Long.class, format);
	}
}
