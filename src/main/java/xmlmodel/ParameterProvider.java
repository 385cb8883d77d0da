/*
 * Callback that replaces or filters a parameter's default value collection, looked up by id.
 */
package xmlmodel;

import com.jalrerio.knxview.config.model.params.Parameter;

import java.util.Collection;

public interface ParameterProvider
{
	Collection provide(Parameter param, Collection input);
}
