package com.jalrerio.knxview.config.model.params;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Action to forward changes to the field to the associated parameter.
 * 
 */
final class TextAreaChangeListener implements DocumentListener {

	private TextAreaParameterEditor owner;
	
	/**
	 * Constructor.
	 * @param owner The owning text area editor.
	 */
	TextAreaChangeListener(TextAreaParameterEditor owner) {
		this.owner = owner;
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void insertUpdate(DocumentEvent e) {
		// Any document change copies the whole text into the parameter, including changes made by
		// setValue.
		notifyChange();
    }
    
    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
	@Override
    public final void removeUpdate(DocumentEvent e) {
    	notifyChange();
    }
    
    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
	@Override
    public final void changedUpdate(DocumentEvent e) {
    	notifyChange();
    }
    
    /**
     * Notifies the change to the parameter.
     */
    private void notifyChange() {
		 Parameter parameter = owner.parameter;
		 // Null checking while the editor is being configured.
		 if (parameter != null) {
			 // setText fires a removal and then an insertion, so the parameter briefly receives
			 // the cleared text before the new one.
			 parameter.setValueSilently(owner.textArea.getText(), false);
		 }
    }
}
