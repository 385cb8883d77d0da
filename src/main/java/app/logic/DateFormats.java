package app.logic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats used to parse and print date/time values
 *
 */
final class DateFormats
{
	/**
	 * Year-first with slashes, unlike ValueMappings.dateFormat, which is day-first.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
}
