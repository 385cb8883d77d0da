/*
 * Stores the door phone type in the project when the parameter changes. If the type changes while
 * the door phone section has children, the user must confirm before those children are cleared.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.i18n.Messages;
import app.model.SectionNode;
import ui.Dialogs;
import xmlmodel.ParameterUpdater;

/**
 * Stores the door phone type; when the type changes, the door phone section is cleared after confirmation.
 **/
final class DoorPhoneTypeAction extends ParameterUpdater {

	private MainController owner;

	DoorPhoneTypeAction(MainController controller) {
		owner = controller;
	}

	@Override
	public final void apply(Parameter param) {
		Object type;
		Object oldType;
		SectionNode node;
		type = param.getValue();
		oldType = owner.project.getValue("doorPhoneType");
		// Only a change between two non-null types can clear the section; a first assignment or a
		// null value is simply stored.
		if (type != null && oldType != null && !type.equals(oldType)) {
			if ((node = owner.project.getRoot().getChildMap().get("sectionId.doorPhone")).getNodeChildCount() > 0) {
				if (!Dialogs.confirm(owner.window, Messages.translateOrDefault("doorPhone.typeChange.confirmation"))) {
					// Vetoing and returning before putValue keeps the old type stored.
					param.veto();
					return;
				}
				node.clearNodes();
			}
		}
		owner.project.putValue("doorPhoneType", type);
	}
}
