package com.jalrerio.knxview.config.model.params;

import java.util.List;

import javax.swing.JComponent;

import app.i18n.Messages;

/**
 * Base class to edit parameters.
 * Provides a default empty implementation of ParameterListener.
 */
public abstract class ParameterEditor implements ParameterListener {
	/**
	 * The parameter associated to this editor.
	 */
	protected final Parameter parameter;

	/**
	 * Registers this editor as listener of the parameter.
	 * 
	 */
	protected ParameterEditor(Parameter parameter) {
		this.parameter = parameter;
		// Registering here publishes this editor before subclass constructors finish. A callback
		// during construction therefore reaches overrides whose fields are still unset.
		parameter.addListener(this);
	}

	/**
	 * Return the component of this editor.
	 */
	public abstract JComponent getComponent();

	/**
	 * Returns the translated label of the parameter.
	 * 
	 * @return The label for the parameter, or null if it has none.
	 */
	public final String getLabelText() {
		final String labelKey = parameter.getLabel();
		// Null when the parameter has no label.
		return (labelKey == null ? null : Messages.translateOrDefault(labelKey));
	}

	/**
	 * Returns the suffix corresponding to this parameter. If the suffix starts
	 * with an "@" then it is treated as a pointer to the suffix. E.g: "@9600"
	 * is equivalent to "suffix.9600".
	 * 
	 * @return The suffix for the parameter.
	 */
	public final String getSuffix() {
		final String labelKey = parameter.getLabel();
		String suffix = null;
		// Add some suffix?
		if (labelKey != null) {
			// There is only one level of indirection: the second lookup's result is returned even
			// if it also starts with "@". With no label the result is null.
			if ((suffix = Messages.translate(labelKey + ".suffix")) != null && suffix.startsWith("@")) {
				suffix = Messages.translate("suffix." + suffix.substring(1));
			}
		}
		return suffix;
	}

	/**
	 * Returns how the form places this editor. For simple widgets, just
	 * return the default value, 1 (label, component and suffix). If there are
	 * no fields, return 0 (a separator).
	 * @return the layout type of this editor.
	 */
	public int getLayoutType() {
		return 1;
	}

	/**
	 * Returns the height the label of this editor must take, or 0 to let the
	 * label take its own height.
	 * @return the preferred height or 0.
	 */
	public int getPreferredHeight() {
		return 0;
	}

	/**
	 * Returns the column that must be used to place a component within a row.
	 * Values lower than 0 are ignored and controls are automatically placed
	 * from left to right. 
	 * @return the column or -1.
	 */
	public int getPreferredColumn() {
		return -1;
	}
	/**
	 * Passes a new value of the parameter to this control.
	 */
	@Override
	public final void onValueChanged(Object value) {
		// Final so every change reaches setValue; subclasses customise there or in updateValue.
		setValue(value);
	}

	/**
	 * Passes a new read-only state of the parameter to this control.
	 */
	@Override
	public final void onReadOnlyChanged(boolean readOnly) {
		setReadOnly(readOnly);
	}

	/**
	 * Passes a new list of values of the parameter to this control.
	 */
	@Override
	public final void onValuesChanged(List values) {
		setValues(values);
	}

	/**
	 * Sets a value to this control. By default, it shows the value with
	 * {@link #updateValue(Object)}.
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		// Subclasses that override setValue bypass updateValue.
		updateValue(value);
	}

	/**
	 * Shows a value in this control. By default, it does nothing.
	 * 
	 * @param value
	 */
	public void updateValue(Object value) {
		// Does nothing
	}

	/**
	 * Sets the read-only status of this widget.
	 * By default, does nothing.
	 * 
	 * @param readOnly
	 *            The readonly status.
	 */
	public void setReadOnly(boolean readOnly) {
		// Does nothing
	}

	/**
	 * If the contents of this widget require a list of values, controls must
	 * override this method. By default, does nothing.
	 */
	public void setValues(List<String> values) {
		// Does nothing
	}	
}
