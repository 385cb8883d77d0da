package xmlmodel;

import app.model.GroupAddress;

public final class ObjectSection extends Section
{
	private GroupAddress definition;
	private String defaultFlags;
	
	public ObjectSection(String type, ConfigModel model)
	{
		super(type, model);
	}
	
	public final GroupAddress getDefinition()
	{
		return definition;
	}
	
	public final void setDefinition(GroupAddress definition)
	{
		this.definition = definition;
	}
	
	public final String getDefaultFlags()
	{
		return defaultFlags;
	}
	
	public final void setDefaultFlags(String defaultFlags)
	{
		this.defaultFlags = defaultFlags;
	}
}
