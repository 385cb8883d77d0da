/*
 * Makes the number of room thermostat child pages match a target count. The target comes from the
 * "roomThermostats" choice or, for any other parameter, from a boolean flag meaning one or none.
 * Extra pages are removed from the end and missing ones are appended, and the action is inactive
 * while tree events are suppressed.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.SectionNode;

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
		SectionNode root;
		root = param.getPage();
		paramName = param.getName();
		childCount = root.getChildCount();
		newValue = 0;
		if ("roomThermostats".equals(paramName)) {
			String textValue;
			if ((textValue = (String)param.getValue()) == null) {
				return;
			}
			// A non-numeric text value makes parseInt throw a NumberFormatException.
			newValue = Integer.parseInt(textValue);
		} else {
			newValue = ((Boolean) param.getValue()).booleanValue() ? 1 : 0;
		}
		for (int i = newValue; i < childCount; ++i) {
			// The index stays at newValue because the later children shift down after each
			// removal; with 4 children and a target of 2, index 2 is removed twice.
			root.removeChild((SectionNode)root.getChildAt(newValue));
		}
		// Adds newValue - childCount new pages at the end; when that is zero or negative, this
		// loop does nothing.
		for (int i = 0,
				n = newValue - childCount; i < n; ++i) {
			owner.project.insertNode(root, owner.model.resolveSections("sectionId.roomThermostat"), root.getChildCount());
			// The last child is the page just inserted, which is registered in the section counts.
			owner.project.getSectionCounts().add((SectionNode)root.getLastChild());
		}
	}
}
