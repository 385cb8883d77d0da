/*
 * Applies the platform parameter: its value is looked up as a platform name, and unless the
 * controller is in a bulk reload, the items that would be lost are listed in a confirmation
 * dialog. On acceptance the section tree switches platform; an unknown name or a declined dialog
 * vetoes the parameter change instead. suppressCount is raised while this runs.
 */
package app;

import util.log.Log;
import app.i18n.Messages;
import com.jalrerio.knxview.config.model.params.Parameter;
import java.util.Iterator;
import java.util.List;
import app.platform.Platform;
import ui.Dialogs;
import xmlmodel.ParameterUpdater;

final class PlatformChangeHandler extends ParameterUpdater
{
	private MainController controller;

	PlatformChangeHandler(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void apply(Parameter param)
	{
		Platform newPlatform;
		List deleted;
		boolean ok;
		StringBuilder sb;

		controller.suppressCount++;
		ok = ((newPlatform = Platform.fromName((String)param.getValue())) != null);
		if (ok && !controller.isBusy())
		{
			// Items that do not fit the new platform need confirmation
			deleted = controller.project.getWarningsFor(newPlatform);
			if (!deleted.isEmpty())
			{
				sb = new StringBuilder();
				for(Iterator iter = deleted.iterator(); iter.hasNext(); )
					sb.append("\n- ").append((String)iter.next());
				ok = Dialogs.confirmWithCancel(controller.window, Messages.translateOrDefault("general.platform.confirmation") +
					sb);
			}
		}
		if (ok)
		{
			Log.info("Changing to platform " + newPlatform);
			controller.project.setPlatform(newPlatform);
		}
		else
			param.veto();
		controller.suppressCount--;
	}
}
