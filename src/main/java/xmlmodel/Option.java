/*
 * One selectable value of a parameter, with an optional display text, a default flag and a
 * visibility condition parsed from the option element.
 */
package xmlmodel;

import expr.Expression;

public final class Option
{
	private String value;
	private String text;
	private boolean defaultSelected;
	private Expression condition;
	
	public Option(String value)
	{
		this.value = value;
	}
	
	public final String getValue()
	{
		return this.value;
	}
	
	public final String getText()
	{
		return this.text != null ? this.text : this.value;
	}
	
	public final void setText(String text)
	{
		this.text = text;
	}
	
	public final Expression getCondition()
	{
		return this.condition;
	}
	
	public final void setCondition(Expression condition)
	{
		this.condition = condition;
	}
	
	public final boolean isDefaultSelected()
	{
		return this.defaultSelected;
	}
	
	public final void setDefaultSelected(boolean defaultSelected)
	{
		this.defaultSelected = defaultSelected;
	}
}
