package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.SectionNode;
import xmlmodel.ParameterUpdater;

/**
 * Replaces a component by a new one of the type chosen in its "type" parameter, keeping its name and alias.
 **/
final class ComponentTypeAction extends ParameterUpdater {
	private MainController owner;

	ComponentTypeAction(MainController controller) {
		owner = controller;
	}

	@Override
	public final void apply(Parameter param) {
		SectionNode root;
		String key;
		SectionNode node;
		root = param.getPage();
		// There is nothing to replace when no type is chosen or the chosen type is the component's
		// own.
		if ((key = (String)param.getValue()) == null || key.equals(root.getKey())) {
			return;
		}
		node = owner.model.resolveSections(key);
		// The new node takes the old one's place, then copies its name and alias.
		owner.project.moveNode(root, node);
		node.setParamValue("name", root.getParamValue("name"));
		node.setAlias(root.getAlias());
		owner.refreshView(node);
	}
}
