/*
 * Section that also carries a data size and a default flags string, both set by ModelHandler from
 * the object element's attributes.
 */
package xmlmodel;

import app.model.DataSize;

public final class ObjectSection extends Section
{
	private DataSize dataSize;
	private String defaultFlags;
	
	public ObjectSection(String type, ConfigModel model)
	{
		super(type, model);
	}
	
	public final DataSize getDataSize()
	{
		return dataSize;
	}
	
	public final void setDataSize(DataSize dataSize)
	{
		this.dataSize = dataSize;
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
