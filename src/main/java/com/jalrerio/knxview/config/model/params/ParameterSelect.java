package com.jalrerio.knxview.config.model.params;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import xmlmodel.Option;

/**
 * Selection where options can be added or removed by conditions.
 * 
 * @see Option
 */
public class ParameterSelect extends Parameter {
	
	/**
	 * Update the value of the parameter based on the new state of the conditions.
	 */
	@Override
	protected final void refreshOptions() {
		Collection<String> newOptions = null;

		// A hidden parameter gets no options and a null value.
		if (isVisible()) {
			Collection<String> possibleOptions;

			if (definition.getOptions().isEmpty()) {
				// With no fixed options, the list comes from the options condition attribute
				// instead.
				possibleOptions = (Collection<String>)readAttribute(definition.getOptionsCondition(), "options");
			} else {
				possibleOptions = new ArrayList<String>();

				// Process each possible option
				for ( Option opt : definition.getOptions().values() ) {
					if (readBoolean(opt.getCondition(), "options")) {
						possibleOptions.add(opt.getValue());
					}
				}
			}

			// Include or exclude specific options
			newOptions = page.getFactory().provideValues(definition.getFilter(), this, possibleOptions);
		}
		// The factory filter may return null, which counts as no options.
		if (newOptions == null) {
			newOptions = Collections.emptyList();
		}
		Object newValue = null;

		// Select the selected option
		if (!newOptions.isEmpty()) {
			// chooseValue is only reached with a non-empty list, and it relies on that.
			newValue = chooseValue(newOptions);
		}

		// Change the values and notify about the changes
		setValues(new ArrayList<String>(newOptions));
		// The option list is set before the value so editors know the options when the value
		// arrives.
		setValue(newValue);
	}

	/**
	 * Choose the value that must be selected in this parameter.
	 * 
	 * @param newOptions
	 *            The list of possible selections.
	 * @return The value that needs to be selected.
	 */
	private Object chooseValue(Collection<String> newOptions) {
		// If the current value is valid, return it
		if (value != null && newOptions.contains(value)) {
			return value;
		}

		// Process the list of definitions
		for (Option opt : definition.getOptions().values()) {
			// Only the first default-selected option counts; if it is no longer offered, the first
			// option in the list is used.
			if (opt.isDefaultSelected()) {
				String newValue = opt.getValue();
				if (newOptions.contains(newValue)) {
					return newValue;
				} else {
					break;
				}
			}
		}

		// return the first one
		return newOptions.iterator().next();
	}

	/**
	 * Returns the first value in this parameter.
	 * 
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected final Object getDefaultValue() {
		List<String> values;

		if ((values = getValues()) != null && !values.isEmpty()) {
			return values.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the editor for this select parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new SelectParameterEditor(this);
	}
}
