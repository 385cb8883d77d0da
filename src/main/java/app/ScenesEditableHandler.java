/*
 * Copies the page's editable flag into the project under scenes.editable whenever the hooked
 * parameter changes; a missing flag leaves the project value as it was.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;
import xmlmodel.ParameterUpdater;

final class ScenesEditableHandler extends ParameterUpdater
{
	private MainController controller;

	ScenesEditableHandler(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void apply(Parameter param)
	{
		Boolean newValue;

		if ((newValue = (Boolean)param.getPage().getParamValue("editable")) != null)
			controller.project.putValue("scenes.editable", newValue);
	}
}
