/*
 * Filters a parameter's choice list so that it omits everything returned by the project's getMaps.
 */
package app;

import java.util.ArrayList;
import java.util.Collection;

import com.jalrerio.knxview.config.model.params.Parameter;

import xmlmodel.ParameterProvider;

/**
 * Excludes the items already used in the project from the choices.
 **/
final class ExistingItemsFilter implements ParameterProvider {
	private MainController owner;
	ExistingItemsFilter(MainController controller) {
		owner = controller;
	}
	@Override
	public final Collection provide(Parameter param, Collection collection) {
		ArrayList result;
		// The filter works on a copy, so the collection passed in is not changed; removeAll drops
		// every element equal to any of the project's maps.
		result = new ArrayList(collection);
		result.removeAll(owner.project.getMaps());
		return result;
	}
}
