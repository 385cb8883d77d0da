package app;

import xmlmodel.ParameterUpdater;

/**
 *
 * <p>Base class for section event actions.</p>
 *
 * <p>While tree events are suppressed, the actions extending this class are inactive.</p>
 *
 **/

abstract class BaseSectionAction extends ParameterUpdater {
	private MainController owner;

	BaseSectionAction(MainController controller) {
		owner = controller;
	}

	@Override
	public final boolean isActive() {
		// Actions stay inactive until every suppression has been released and the count is back to
		// zero.
		return owner.suppressCount == 0;
	}

}
