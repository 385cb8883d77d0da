package com.jalrerio.knxview.config.model.params;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import ui.ParamListModel;

/**
 * A parameter editor with a combo box.
 * 
 */
class SelectParameterEditor extends ParameterEditor {
	private final JComboBox comboBox;
	private final ParamListModel model = new ParamListModel();
	
	/**
	 * Constructor.
	 * @param parameter The owning parameter.
	 */
	SelectParameterEditor(Parameter parameter) {
		super(parameter);
		// The model is bound to the parameter before the combo box uses it.
		model.setParam(parameter);
		comboBox = new JComboBox();
		// createRenderer runs during construction, before a subclass's own field initializers.
		comboBox.setRenderer(createRenderer());
		// Up to 15 options show before the list scrolls.
		comboBox.setMaximumRowCount(15);
		comboBox.setModel(model);
	}

	/**
	 * By default, the renderer displays the option name for this option in the user's language 
	 * @return the renderer for the options.
	 */
	protected ListCellRenderer createRenderer() {
		return new SelectOptionRenderer(this);
	}
	
	/**
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return comboBox;
	}
	
	/**
	 * Sets the read-only status of this editor.
	 * @param readOnly
	 *            The read-only status of this editor.
	 */
	@Override
	public final void setReadOnly(boolean readOnly) {
		comboBox.setEnabled(!readOnly);
	}
}
