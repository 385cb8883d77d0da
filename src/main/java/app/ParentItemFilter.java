package app;

import java.util.ArrayList;
import java.util.Collection;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.ConfigNode2;
import xmlmodel.ParameterProvider;

/**
 * Excludes the parent of the parameter's page from the choices.
 **/
final class ParentItemFilter implements ParameterProvider {
	ParentItemFilter(MainController controller) {}
	@Override
	public final Collection provide(Parameter param, Collection collection) {
		ArrayList result;
		ConfigNode2 node;
		result = new ArrayList(collection);
		ConfigNode2 cand;
		cand = (ConfigNode2)(node = (ConfigNode2)param.getPage()).getParent();
		result.remove(cand);
		return result;
	}
}
