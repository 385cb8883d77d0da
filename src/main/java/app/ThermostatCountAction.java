package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.ConfigNode2;

/**
 * Sets the number of room thermostat pages.
 **/
final class ThermostatCountAction extends BaseSectionAction {

	private MainController owner;

	ThermostatCountAction(MainController controller) {
		super(controller);
		owner = controller;
	}

	@Override
	public final void apply(Parameter param) {
		int newValue;
		int childCount;
		String paramName;
		ConfigNode2 root;
		root = param.getPage();
		paramName = param.getName();
		childCount = root.getChildCount();
		newValue = 0;
		if ("roomThermostats".equals(paramName)) {
			String textValue;
			if ((textValue = (String)param.getValue()) == null) {
				return;
			}
			newValue = Integer.parseInt(textValue);
		} else {
			newValue = ((Boolean) param.getValue()).booleanValue() ? 1 : 0;
		}
		for (int i = newValue; i < childCount; ++i) {
			root.removeChild((ConfigNode2)root.getChildAt(newValue));
		}
		for (int i = 0,
				n = newValue - childCount; i < n; ++i) {
			owner.project.insertNode(root, owner.model.resolveSections("sectionId.roomThermostat"), root.getChildCount());
			owner.project.getSectionCounts().add((ConfigNode2)root.getLastChild());
		}
	}
}
