package com.jalrerio.knxview.config.model.params;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A parameter editor based on a text area.
 * 
 */
final class TextAreaParameterEditor extends ParameterEditor {
	private static final Dimension SIZE = new Dimension(320, 160);
	private static final Font FONT = new Font("Courier", Font.PLAIN, 12);
	JTextArea textArea;
	private JScrollPane scrollPane;
	
	/**
	 * Constructor.
	 * @param parameter The owning parameter.
	 */
	TextAreaParameterEditor(ParameterTextArea parameter) {
		super(parameter);
		textArea = new JTextArea(0, 0);
		textArea.setFont(FONT);
		scrollPane = new JScrollPane(textArea);
		// Minimum equals preferred size so layouts never shrink the area below 320 by 160.
		scrollPane.setPreferredSize(SIZE);
		scrollPane.setMinimumSize(SIZE);
		// The listener is added last; from here on every setText also writes back to the
		// parameter.
		textArea.getDocument().addDocumentListener(new TextAreaChangeListener(this));
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return scrollPane;
	}
	
	/**
	 * Sets a value to this control.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#setValue(java.lang.Object)
	 */
	@Override
	public final void setValue(Object value) {
		// Values must be Strings; null clears the area.
		textArea.setText((String)value);
	}
	
	/**
	 * Sets the read-only status of this editor.
	 * @param readOnly
	 *            The read-only status of this editor.
	 */
	@Override
	public final void setReadOnly(boolean readOnly) {
		textArea.setEnabled(!readOnly);
	}
}
