package com.jalrerio.knxview.config.model.params;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Action to forward changes to the field to the associated parameter.
 * 
 */
final class ValueChangeListener implements PropertyChangeListener {

	private TextParameterEditor owner;
	
	/**
	 * Constructor.
	 * @param owner The owning text editor.
	 */
	ValueChangeListener(TextParameterEditor owner) {
		this.owner = owner;
	}
	
	/**
     * This method gets called when a bound property is changed.
     */
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		 Parameter parameter = owner.parameter;
		 // Null checking while the editor is being configured.
		 if (parameter != null) {
			 // Reads the field's current value rather than the value carried by the event.
			 parameter.setValueSilently(owner.field.getValue(), false);
		 }
	}
}
