package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.SectionNode;
import xmlmodel.ParameterUpdater;

/**
 * Sends a test e-mail using the settings of the e-mail section.
 **/
final class EmailTestAction extends ParameterUpdater {
	private MainController owner;
	
	EmailTestAction(MainController controller) {
		owner = controller;
	}
	
	@Override
	public final void apply(Parameter param) {
		SectionNode node;
		// The SMTP settings are read from the project's e-mail section, not from the page of the
		// triggering parameter.
		node = owner.project.getRoot().getChildMap().get("sectionId.email");
		new SmtpTester(node, owner.window).sendTestEmail();
	}
}
