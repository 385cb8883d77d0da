package com.jalrerio.knxview.config.model.params;

import java.util.List;

/**
 * Listens to the state changes of a {@link Parameter}: its value, its
 * read-only state and its list of values (the options of a select).
 * Editors and list models register themselves on the parameter.
 */
public interface ParameterListener {
	/**
	 * The value of the parameter has changed.
	 *
	 * @param value the new value.
	 */
	void onValueChanged(Object value);

	/**
	 * The read-only state of the parameter has changed.
	 *
	 * @param readOnly the new read-only state.
	 */
	void onReadOnlyChanged(boolean readOnly);

	/**
	 * The list of values of the parameter has changed.
	 *
	 * @param values the new list of values.
	 */
	void onValuesChanged(List values);
}
