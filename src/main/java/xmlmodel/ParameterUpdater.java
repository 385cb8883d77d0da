package xmlmodel;

import com.jalrerio.knxview.config.model.params.ConfigParameter;

public abstract class ParameterUpdater
{
	public boolean isActive()
	{
		return true;
	}
	
	public abstract void apply(ConfigParameter parameter);
}
