/*
 * Pairs each component type with a short name and a component ID, and finds a type by either key
 * with a linear scan over values(). Both lookups return null when nothing matches, so callers must
 * handle an unknown key.
 */
package app.logic;

/**
 * List of component types with their component IDs
 *
 */
enum ComponentType
{
	INDICATOR("indicator", "componentId.indicator"),
	BUTTON("button", "componentId.pushButton"),
	REGULATION_BAR("bar", "componentId.regulation"),
	ROTARY("rotary", "componentId.rotary"),
	KEYPAD("keypad", "componentId.numberKeypad"),
	TEXT_KEYBOARD("text", "componentId.textKeypad"),
	DIMMER("dimmer", "componentId.lamp"),
	SHUTTER("shutter", "componentId.blind"),
	COLOR("color", "componentId.color"),
	TEMPERATURE("temperature", "componentId.temperature");
	
	// Component ID, e.g. "componentId.indicator"
    final String componentId;
    
    // Short type name, e.g. "indicator"
    final String name;

    /**
     * The name comes first and the component ID second, which is the order used in each constant
     * above.
     */
    ComponentType(String name, String componentId)
    {
    	this.componentId = componentId;
    	this.name = name;
    }

    public static ComponentType fromComponentId(String componentId)
    {
    	for(ComponentType componentType : values())
    	{
    		// Because equals is called on the constant's ID, a null argument matches nothing and
    		// returns null instead of throwing; fromName does the same.
    		if(componentType.componentId.equals(componentId)) return componentType;
    	}
    	
    	return null;
    }

    public static ComponentType fromName(String name)
    {
    	for(ComponentType componentType : values())
    	{
    		if(componentType.name.equals(name)) return componentType;
    	}
    	
    	return null;
    }
}
