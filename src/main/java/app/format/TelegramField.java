package app.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.DateFormatter;

/**
 * A field for the value of a telegram. Its format follows the data point
 * type (DPT) of the telegram, through the editor type of the DPT:
 * <ul>
 * <li>1: DPT1, 0 or 1</li>
 * <li>2: DPT2, 2 bits; 3: DPT3, 4 bits (both shown in binary)</li>
 * <li>4: DPT4, one character; 7: DPT16, up to 14 characters</li>
 * <li>5: DPT10, a time; 6: DPT11, a date</li>
 * <li>8: DPT5001, 0 to 100 %; 9: DPT5003, 0 to 360&deg;; 10: DPT5010, 0 to 255</li>
 * </ul>
 * Numbers are Integers (any Number is shown), texts Strings, times and dates
 * Dates. Scenes take the 1 bit and 1 byte numbers, types 1 and 8 to 10.
 */
public final class TelegramField extends FormattedFieldWithFormatter {

	public static final int BINARY = 1;

	public static final int CONTROL = 2;

	public static final int DIMMING = 3;

	public static final int CHARACTER = 4;

	public static final int TIME = 5;

	public static final int DATE = 6;

	public static final int TEXT = 7;

	public static final int PERCENT = 8;

	public static final int ANGLE = 9;

	public static final int COUNTER = 10;

	/**
	 * DPT names not listed here give null from editorTypeOf, and setDpt then leaves the format
	 * unchanged.
	 */
	private static final Map<String, Integer> editorTypes = new HashMap<String, Integer>();
	static {
		editorTypes.put("DPT1", BINARY);
		editorTypes.put("DPT2", CONTROL);
		editorTypes.put("DPT3", DIMMING);
		editorTypes.put("DPT4", CHARACTER);
		editorTypes.put("DPT10", TIME);
		editorTypes.put("DPT11", DATE);
		editorTypes.put("DPT16", TEXT);
		editorTypes.put("DPT5001", PERCENT);
		editorTypes.put("DPT5003", ANGLE);
		editorTypes.put("DPT5010", COUNTER);
	}

	/**
	 * The decimal separator is fixed to '.' whatever the default locale is.
	 */
	private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	static {
		symbols.setDecimalSeparator('.');
	}

	private static final Integer ZERO = Integer.valueOf(0);

	/** If the unit of the value is shown in the field. */
	private final boolean showSuffix;

	/** If the field may be left empty. */
	private final boolean optional;

	/**
	 * A field for a DPT1 value.
	 *
	 * @param showSuffix <b>true</b> to show the unit of the value in the field.
	 */
	public TelegramField (boolean showSuffix) {
		// Without a second argument, the field may not be left empty.
		this(showSuffix, false);
	}

	/**
	 * A field for a DPT1 value.
	 *
	 * @param showSuffix <b>true</b> to show the unit of the value in the field.
	 * @param optional <b>true</b> if the field may be left empty.
	 */
	public TelegramField (boolean showSuffix, boolean optional) {
		super();
		this.showSuffix = showSuffix;
		this.optional = optional;
		// Every field starts as DPT1 until setDpt or setEditorType picks another type.
		setEditorType(BINARY);
	}

	/**
	 * Return the editor type of a DPT, or <b>null</b> for an unknown DPT.
	 */
	public static Integer editorTypeOf (String dpt) {
		return editorTypes.get(dpt);
	}

	/**
	 * Return the unit shown after a value of the editor type, or <b>null</b>.
	 */
	public static String suffixOf (int editorType) {
		// Only percent and angle have a unit. The percent unit has a leading space and the angle
		// unit none: "50 %" but "90°".
		switch (editorType) {
		case PERCENT:
			return " %";
		case ANGLE:
			return "\u00b0";
		default:
			return null;
		}
	}

	/**
	 * Format the field for a DPT; an unknown DPT leaves the format as it is.
	 */
	public void setDpt (String dpt) {
		Integer editorType = editorTypeOf(dpt);
		if (editorType != null) {
			setEditorType(editorType.intValue());
		}
	}

	/**
	 * Format the field for an editor type. A value of another kind (e.g. a
	 * text when the type takes numbers), or one that the new format refuses or
	 * shows otherwise (e.g. 300 as a percentage), is replaced by the initial
	 * value of the type: 0, an empty text or the current date and time.
	 */
	public void setEditorType (int editorType) {
		AbstractFormatter formatter;
		Object initial;
		switch (editorType) {
		case CONTROL:
			formatter = new BinaryMaskFormatter(2, null, null);
			initial = ZERO;
			break;
		case DIMMING:
			formatter = new BinaryMaskFormatter(4, null, null);
			initial = ZERO;
			break;
		case CHARACTER:
			formatter = new TextFormatter(1);
			initial = "";
			break;
		case TEXT:
			formatter = new TextFormatter(14);
			initial = "";
			break;
		case TIME:
			formatter = createDateFormatter("HH:mm:ss");
			initial = new Date();
			break;
		case DATE:
			formatter = createDateFormatter("dd/MM/yyyy");
			initial = new Date();
			break;
		case PERCENT:
			formatter = createIntegerFormatter(editorType, 0, 100);
			initial = ZERO;
			break;
		case ANGLE:
			formatter = createIntegerFormatter(editorType, 0, 360);
			initial = ZERO;
			break;
		case COUNTER:
			formatter = createIntegerFormatter(editorType, 0, 255);
			initial = ZERO;
			break;
		default:
			// BINARY, and any type not listed above, takes 0 or 1.
			formatter = createIntegerFormatter(editorType, 0, 1);
			initial = ZERO;
		}

		Object value = getValue();
		// Any two Numbers count as the same kind, so an Integer and a Long match. Other values
		// must be instances of the initial value's class (String or Date).
		boolean sameKind = initial instanceof Number ? value instanceof Number : initial.getClass().isInstance(value);
		// A null value stays null, so an empty field stays empty after a type change.
		if (value == null || sameKind && accepts(formatter, value)) {
			installFormatter(formatter);
		} else {
			setFormatterWithValue(formatter, initial);
		}
	}

	/** Whether the formatter shows the value and reads it back, a number unchanged. */
	private static boolean accepts (AbstractFormatter formatter, Object value) {
		try {
			Object back = formatter.stringToValue(formatter.valueToString(value));
			// The round trip catches values the new range refuses: 300 as a percentage throws
			// ParseException. A number also counts as refused when it reads back as a different
			// int.
			return !(value instanceof Number) || ((Number) back).intValue() == ((Number) value).intValue();
		} catch (ParseException e) {
			return false;
		}
	}

	private AbstractFormatter createIntegerFormatter (int editorType, int minimum, int maximum) {
		// Integer.class makes parsed values Integers. The "#" pattern writes no fraction digits
		// and no grouping.
		NumberRangeFormatter formatter = new NumberRangeFormatter(Integer.class, new DecimalFormat("#", symbols));
		formatter.setMinimum(Integer.valueOf(minimum));
		formatter.setMaximum(Integer.valueOf(maximum));
		// Empty text is allowed only in optional fields.
		formatter.setAllowEmpty(optional);
		if (showSuffix) {
			// For types other than percent and angle this sets a null suffix.
			formatter.setSuffix(suffixOf(editorType));
		}
		return formatter;
	}

	private static AbstractFormatter createDateFormatter (String pattern) {
		DateFormatter formatter = new DateFormatter(new SimpleDateFormat(pattern));
		// Every valid edit commits at once, without waiting for Enter or loss of focus. The date
		// pattern puts the day first.
		formatter.setCommitsOnValidEdit(true);
		return formatter;
	}
}
