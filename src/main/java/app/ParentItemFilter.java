/*
 * Filters a parameter's choice list so that it omits the parent of the parameter's page.
 */
package app;

import java.util.ArrayList;
import java.util.Collection;

import com.jalrerio.knxview.config.model.params.Parameter;

import xmlmodel.ParameterProvider;

/**
 * Excludes the parent of the parameter's page from the choices.
 **/
final class ParentItemFilter implements ParameterProvider {
	ParentItemFilter(MainController controller) {}
	@Override
	public final Collection provide(Parameter param, Collection collection) {
		ArrayList result;
		result = new ArrayList(collection);
		// The filter works on a copy; remove drops only the first element equal to the parent.
		result.remove(param.getPage().getParent());
		return result;
	}
}
