package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;

import app.format.FormattedFieldWithFormatter;
import app.format.TemplateMaskField;
import app.format.TextMaskField;
import xmlmodel.Parameter;

/**
 * A parameter editor based on a text field.
 *
 */
class TextParameterEditor extends ParameterEditor {
	/**
	 * The text box where values can be entered.
	 */
	final FormattedFieldWithFormatter field;
	
	/**
	 * Constructor.
	 * @param param The owning parameter for string values.
	 */
	TextParameterEditor(ParameterText param) {
		this(param, null);
	}
	
	/**
	 * Constructor for textField-based classes.
	 * @param param The owning parameter.
	 * @param templateFormat The template of the field, or null for the default field.
	 */
	TextParameterEditor(ParameterText param, String templateFormat) {
		super(param);
		if (templateFormat == null) {
			// createField is overridable and runs inside this constructor, before subclass field
			// initializers, so overrides may only use their argument.
			field = createField(param.definition);
		} else {
			Parameter definition = param.definition;
			Double parMin = definition.getMinimum();
			Double parMax = definition.getMaximum();
			// Without bounds the template field gets 0 and Integer.MAX_VALUE. Bounds are truncated
			// to int, and the maximum is passed first.
			int min = parMin == null ? 0 : parMin.intValue();
			int max = parMax == null ? Integer.MAX_VALUE : parMax.intValue();
			field = new TemplateMaskField(max, min, templateFormat);
		}
		field.addPropertyChangeListener("value", new ValueChangeListener(this));
	}
	
	/**
	 * Returns the UI component of this editor.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return field;
	}
	
	/**
	 * Allows subclasses return a different field.
	 */	
	protected FormattedFieldWithFormatter createField(Parameter param) {
		Double par = param.getMaximum();
		// A maximum of 20.0 gives 20, and no maximum allows Integer.MAX_VALUE.
		int maximum = par == null ? Integer.MAX_VALUE : par.intValue();
		return new TextMaskField(maximum);
	}		
	
	/**
	 * Sets a value to this control.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#setValue(java.lang.Object)
	 */
	@Override
	public final void setValue(Object value) {
		field.setValue(value);
	}
	
	/**
	 * Sets the read-only status of this editor.
	 * @param readOnly
	 *            The read-only status of this editor.
	 */
	@Override
	public final void setReadOnly(boolean readOnly) {
		field.setEnabled(!readOnly);
	}
}
