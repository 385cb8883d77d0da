package app.logic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date/time formats and fixed text-to-value mappings used for project data
 *
 */
class ValueMappings
{
	static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	// Legacy attribute texts and the option ids they stand for in the current model
	static final ValueMapping[] gateOpMappings = new ValueMapping[] {
		new ValueMapping( "and", "and" ),
		new ValueMapping( "or", "or" ),
		new ValueMapping( "xor", "xor" ),
		new ValueMapping( "nand", "nand" ),
		new ValueMapping( "nor", "nor" ),
		new ValueMapping( "xnor", "xnor" ),
		new ValueMapping( "not", "not" )
	};

	static final ValueMapping[] filterMappings = new ValueMapping[] {
		new ValueMapping( "none", "none" ),
		new ValueMapping( "1", "1" ),
		new ValueMapping( "0", "0" )
	};

	static final ValueMapping[] booleanMappings = new ValueMapping[] {
		new ValueMapping( Boolean.TRUE, "true" ),
		new ValueMapping( Boolean.FALSE, "false" )
	};

	static final ValueMapping[] muxOpMappings = new ValueMapping[] {
		new ValueMapping( "mux2", "mux2" ),
		new ValueMapping( "mux4", "mux4" ),
		new ValueMapping( "demux2", "demux2" ),
		new ValueMapping( "demux4", "demux4" )
	};

	// delay base in milliseconds
	static final ValueMapping[] delayBaseMappings = new ValueMapping[] {
		new ValueMapping( "100", "100" ),
		new ValueMapping( "1000", "1000" ),
		new ValueMapping( "60000", "60000" ),
		new ValueMapping( "3600000", "3600000" )
	};

	static final ValueMapping[] comparatorOpMappings = new ValueMapping[] {
		new ValueMapping( "eq", "eq" ),
		new ValueMapping( "ne", "ne" ),
		new ValueMapping( "lt", "lt" ),
		new ValueMapping( "le", "le" ),
		new ValueMapping( "gt", "gt" ),
		new ValueMapping( "ge", "ge" )
	};

	static final ValueMapping[] actionMappings = new ValueMapping[] {
		new ValueMapping( "none", "none" ),
		new ValueMapping( "1", "1" ),
		new ValueMapping( "0", "0" )
	};

	static final ValueMapping[] dialogMappings = new ValueMapping[] {
		new ValueMapping( "cancel", "true" ),
		new ValueMapping( "ignore", "false" )
	};

	static final ValueMapping[] lockValueMappings = new ValueMapping[] { 
		new ValueMapping( "1", "1" ),
		new ValueMapping( "0", "0" )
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
		if(mappings.length == 0) 
		{
			return valueText;
		}

		for(ValueMapping mapping : mappings)
		{
			if("*".equals(mapping.text))
			{
				return valueText;
			}

			if(mapping.text.equals(valueText))
			{
				return mapping.value;
			}
		}

		throw new IllegalArgumentException("No inverse mapping for "+valueText);
	}

}
