/*
 * Callback applied to a parameter when its trigger fires; active by default.
 */
package xmlmodel;

import com.jalrerio.knxview.config.model.params.Parameter;

public abstract class ParameterUpdater
{
	public boolean isActive()
	{
		return true;
	}
	
	public abstract void apply(Parameter parameter);
}
