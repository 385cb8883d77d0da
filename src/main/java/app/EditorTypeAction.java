/*
 * Derives the page's "editorType" parameter from its "dpt" parameter via
 * TelegramField.editorTypeOf.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.format.TelegramField;
import app.model.SectionNode;
import xmlmodel.ParameterUpdater;

/**
 * Sets the editor type of the page from its DPT.
 **/
final class EditorTypeAction extends ParameterUpdater {
	EditorTypeAction(MainController controller) {}

	@Override
	public final void apply(Parameter param) {
		SectionNode root;
		String dpt;
		dpt = (String)(root = param.getPage()).getParamValue("dpt");
		if (dpt == null) {
			// A page without a DPT is treated as DPT1.
			dpt = "DPT1";
		}
		Integer editorType;
		// If no editor type is known for the DPT, the existing editorType value is left unchanged.
		if ((editorType = TelegramField.editorTypeOf(dpt)) != null) {
			root.setParamValue("editorType", editorType);
		}
	}
}
