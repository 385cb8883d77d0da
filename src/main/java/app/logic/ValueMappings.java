package app.logic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date/time formats and fixed text-to-value mappings used for project data
 *
 */
class ValueMappings
{
	/**
	 * Day-first, unlike DateFormats.dateFormat, which is year-first.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	// Empty mapping tables pass the text through unchanged
	static final ValueMapping[] gateOpMappings = new ValueMapping[] { };

	static final ValueMapping[] filterMappings = new ValueMapping[] { };

	static final ValueMapping[] booleanMappings = new ValueMapping[] { };

	static final ValueMapping[] muxOpMappings = new ValueMapping[] { };

	static final ValueMapping[] delayBaseMappings = new ValueMapping[] { };

	static final ValueMapping[] comparatorOpMappings = new ValueMapping[] { };

	static final ValueMapping[] actionMappings = new ValueMapping[] { };

	/**
	 * Stored "true" maps to "cancel" and "false" to "ignore". Any other text throws in inverseMap.
	 */
	static final ValueMapping[] newEventMappings = new ValueMapping[] {
		new ValueMapping( "cancel", "true" ),
		new ValueMapping( "ignore", "false" )
	};

	static final ValueMapping[] lockValueMappings = new ValueMapping[] { 
	};
	
	/**
	 * Maps a String field value stored in a project data source to the corresponding value
	 * from a set of fixed mappings
	 *  
	 * @param mappings the mappings to search; an empty set or a "*" entry returns the text itself
	 * @param valueText the mapped value text as a String
	 * @return the associated value
	 */
	static Object inverseMap(ValueMapping[] mappings, String valueText)
	{
		// Checked before the loop because a table with no entries would otherwise always throw.
		if(mappings.length == 0) 
		{
			return valueText;
		}

		for(ValueMapping mapping : mappings)
		{
			// A "*" entry ends the search, so entries after it are never matched and order
			// matters.
			if("*".equals(mapping.text))
			{
				return valueText;
			}

			if(mapping.text.equals(valueText))
			{
				return mapping.value;
			}
		}

		// Text matching no entry, including null text, throws.
		throw new IllegalArgumentException("No inverse mapping for "+valueText);
	}

}
