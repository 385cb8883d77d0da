package com.jalrerio.knxview.config.model.params;

import java.util.HashMap;
import java.util.Map;

import app.model.SectionNode;

/**
 * This class manages the set of available parameter types.
 */
public class ParameterRegistry {
	/**
	 * The registered parameter classes by type.
	 */
	private Map types = new HashMap();

	/**
	 * Register a new parameter type.
	 *
	 * @param id        the generic-part of the type attribute.
	 * @param className the name of the class implementing the parameter type.
	 */
	public final void registerType(String id, String className) {
		try {
			// Class.forName also initialises the class.
			Class o = Class.forName(className);
			if (!Parameter.class.isAssignableFrom(o)) {
				// This exception is caught below as well. Every failure therefore surfaces as
				// "Cannot load class", with the specific reason kept as the cause.
				throw new IllegalArgumentException("Invalid parameter class ");
			}
			// Registering an id again replaces the previous class.
			types.put(id, o);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Cannot load class", e);
		}
	}

	/**
	 * Return if the parameter type is registered.
	 *
	 * @param string the parameter type.
	 */
	public final boolean isRegistered(String string) {
		return types.containsKey(string);
	}

	// ------------------------------------------------------------------------
	// Parameter creation
	// ------------------------------------------------------------------------

	/**
	 * Create a new parameter for the given type.
	 *
	 * @param page       the page containing this parameter.
	 * @param definition the definition of the parameter to create.
	 * @return a new parameter instance.
	 */
	public final Parameter createParameter(SectionNode page, xmlmodel.Parameter definition) {
		String type = definition.getType();
		Class c = (Class) types.get(type);
		if (c == null) {
			throw new IllegalArgumentException("Unknown parameter type: " + type);
		}

		// create new instance
		try {
			// The class needs an accessible no-argument constructor.
			Parameter p = (Parameter) c.newInstance();
			// Bind runs inside the try, so failures in initialize or in the first evaluations are
			// also rewrapped. A parameter is only returned fully bound.
			p.bind(page, definition);
			return p;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Error instantiating parameter type '" + type + "': " + e, e);
		}
	}

}
