/*
 * Passes the page's DPT to the TelegramField editor of every telegram parameter on the page.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterTelegram;

import app.format.TelegramField;
import app.model.SectionNode;
import xmlmodel.ParameterUpdater;

/**
 * Passes the page's DPT on to the editors of its telegram parameters.
 **/
final class TelegramDptAction extends ParameterUpdater {
	TelegramDptAction(MainController controller) {}

	@Override
	public final void apply(Parameter param) {
		SectionNode root;
		String dpt;
		dpt = (String)(root = param.getPage()).getParamValue("dpt");
		for (Parameter p : (Iterable<Parameter>) root.getParams()) {
			// Assumes each parameter of type "telegram" is a ParameterTelegram whose editor
			// component is a TelegramField. A null DPT is passed on as it is, unlike
			// EditorTypeAction, which defaults to DPT1.
			if (p.getType().equals("telegram")) {
				((TelegramField)((ParameterTelegram)p).getEditor().getComponent()).setDpt(dpt);
			}

		}
	}
}
