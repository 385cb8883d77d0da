package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.ConfigNode2;
import app.model.SectionTree;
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
		SectionTree tree;
		ConfigNode2 root;
		String mapKey;
		ConfigNode2 node;
		root = (ConfigNode2)(tree = owner.project).getRoot();
		node = (ConfigNode2)(root).getChildMap().get(mapKey = "sectionId.email");
		SmtpTester smtpTester;
		smtpTester = new SmtpTester(node, owner.window);
		smtpTester.sendTestEmail();
	}
}
