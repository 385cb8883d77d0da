package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.SectionNode;
import xmlmodel.ParameterUpdater;

/**
 * Uses the parameter value as the label of its page.
 **/
final class NameAction extends ParameterUpdater {
	NameAction(MainController controller) {}
	@Override
	public final void apply(Parameter param) {
		SectionNode page;
		page = param.getPage();
		// The value is used as the label exactly as it is, null included.
		page.setLabel((String)param.getValue());
	}
}
