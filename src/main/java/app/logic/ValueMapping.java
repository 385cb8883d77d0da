package app.logic;

/**
 * A mapping of a value to and from its text representation
 *
 */
final class ValueMapping
{
	/**
	 * The value represented by the text
	 */
	final Object value;
	
	/**
	 * The text representing the value
	 */
	final String text;
	
	/**
	 * inverseMap calls text.equals, so text must not be null in a mapping table.
	 */
	ValueMapping(Object value, String text)
	{
		this.value = value;
		this.text = text;
	}
}
