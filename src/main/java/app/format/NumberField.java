/*
 * Base number field that installs a NumberRangeFormatter for the given value class and format, and
 * forwards range and empty-value settings to it.
 */
package app.format;

import java.text.DecimalFormat;

class NumberField extends FormattedFieldWithFormatter {

	private final NumberRangeFormatter formatter;

	NumberField (Class valueClass, DecimalFormat format) {
		this.formatter = new NumberRangeFormatter(valueClass, format);
		installFormatter(formatter);
	}

	public void setRange (Number min, Number max) {
		// The bounds are typed as Comparable, so the Number passed in must also be Comparable; a
		// null clears that bound.
		formatter.setMinimum((Comparable) min);
		formatter.setMaximum((Comparable) max);
	}

	/**
	 * Only sets the tooltip and leaves the range unchanged. For example, min 0 and max 10 give "0
	 * ... 10", and only min 5 gives "≥ 5".
	 */
	public void updateTooltip (Number min, Number max) {

		String toolTip = null;
		if (min != null && max != null) {
			toolTip = "" + min + " ... " + max;
		} else if (min != null) {
			toolTip = "\u2265 " + min;
		} else if (max != null) {
			toolTip = "\u2264 " + max;
		}
		setToolTipText(toolTip);
	}

	public void setAllowEmpty (boolean enable) {
		formatter.setAllowEmpty(enable);
	}
}
