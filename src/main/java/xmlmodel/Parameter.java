/*
 * Plain holder for one parameter as read from the model XML: its type name, labels, numeric
 * bounds, several parsed condition expressions, and the options and objects nested inside it.
 * ModelHandler fills it through the setters and ConfigModel.resolveParameter hands it to the type
 * registry to build the runtime parameter.
 */
package xmlmodel;

import expr.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Parameter
{
	private String displayName;
	private String identifier;
	private String type;
	private Expression readonlyCondition;
	private Expression optionsCondition;
	private Expression visibleCondition;
	private Expression valueCondition;
	/**
	 * Boxed so null can mean the min or max attribute was absent.
	 */
	private Double minimum;
	private Double maximum;
	private String format;
	private String defaultImage;
	private String iconset;
	private String trigger;
	private String filter;
	private boolean optional;
	/**
	 * Created on the first addOption; maps option value to Option in insertion order.
	 */
	private Map options;
	private List objects;
	/**
	 * Set when the parameter had no id and got a generated name.
	 */
	private boolean labelHidden;
	private String info;
	
	public Parameter(String identifier)
	{
		this.identifier = identifier;
	}
	
	public final Expression getReadonlyCondition()
	{
		return this.readonlyCondition;
	}
	
	public final void setReadonlyCondition(Expression condition)
	{
		this.readonlyCondition = condition;
	}
	
	public final String getDisplayName()
	{
		if(this.displayName != null)
			return this.displayName;
		else if(this.labelHidden)
			return null;
		else
			return this.identifier;
	}
	
	public final void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public final void setInfo(String info)
	{
		this.info = info;
	}
	
	public final String getInfo()
	{
		return this.info;
	}
	
	public final String getType()
	{
		return type;
	}
	
	public final void setType(String type)
	{
		this.type = type;
	}
	
	public final String getIdentifier()
	{
		return identifier;
	}
	
	public final Expression getOptionsCondition()
	{
		return this.optionsCondition;
	}
	
	public final void setOptionsCondition(Expression condition)
	{
		this.optionsCondition = condition;
	}
	
	public final Expression getVisibleCondition()
	{
		return this.visibleCondition;
	}
	
	public final void setVisibleCondition(Expression condition)
	{
		this.visibleCondition = condition;
	}
	
	public final Double getMaximum()
	{
		return this.maximum;
	}
	
	public final void setMaximum(Double max)
	{
		this.maximum = max;
	}
	
	public final Double getMinimum()
	{
		return this.minimum;
	}
	
	public final void setMinimum(Double min)
	{
		this.minimum = min;
	}
	
	public final Expression getValueCondition()
	{
		return valueCondition;
	}
	
	public final void setValueCondition(Expression valueCondition)
	{
		this.valueCondition = valueCondition;
	}
	
	public final String getDefaultImage()
	{
		return this.defaultImage;
	}
	
	public final void setDefaultImage(String defaultImage)
	{
		this.defaultImage = defaultImage;
	}
	
	public final String getIconset()
	{
		return this.iconset;
	}
	
	public final void setIconset(String iconset)
	{
		this.iconset = iconset;
	}
	
	public final String getTrigger()
	{
		return this.trigger;
	}
	
	public final void setTrigger(String trigger)
	{
		this.trigger = trigger;
	}
	
	public final String getFilter()
	{
		return this.filter;
	}
	
	public final void setFilter(String filter)
	{
		this.filter = filter;
	}
	
	public final boolean isOptional()
	{
		return this.optional;
	}
	
	public final void setOptional(boolean optional)
	{
		this.optional = optional;
	}
	
	public final String getFormat()
	{
		return format;
	}
	
	public final void setFormat(String format)
	{
		this.format = format;
	}
	
	public final void setLabelHidden(boolean hidden)
	{
		this.labelHidden = hidden;
	}
	
	public final void addOption(Option option)
	{
		if(options == null)
			options = new LinkedHashMap();
		options.put(option.getValue(), option);
	}
	
	public final Map<String, Option> getOptions()
	{
		// Returns the live map, or an immutable empty map when no option was added, so callers
		// must not add through it.
		if(options == null)
			return Collections.emptyMap();
		return options;
	}
	
	public final void addObject(ObjectSection object)
	{
		if(objects == null)
			objects = new ArrayList();
		objects.add(object);
	}
	
	public final List getObjects()
	{
		// Same pattern as options: an immutable empty list until the first object is added.
		if(objects == null)
			return Collections.emptyList();
		return objects;
	}
}
