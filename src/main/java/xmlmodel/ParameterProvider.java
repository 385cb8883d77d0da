package xmlmodel;

import com.jalrerio.knxview.config.model.params.ConfigParameter;

import java.util.Collection;

public interface ParameterProvider
{
	Collection provide(ConfigParameter param, Collection input);
}
