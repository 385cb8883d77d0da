package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import app.format.TelegramField;
import app.model.SectionNode;

/**
 * A cell editor for scene address tables.
 * 
 */
final class ScenePropertyCellEditor extends DefaultCellEditor {

	private ParameterScene scene;
	private SceneParameterPanel owner;
	
	/**
	 * Constructor.
	 * @param owner The owning scene editor.
	 * @param field The field used for editing.
	 * @param scene The scene parameter.
	 */
	ScenePropertyCellEditor(SceneParameterPanel owner, JTextField field, ParameterScene scene) {
		super(field);
		this.owner = owner;
		this.scene = scene;	
	}
	
	/**
	 * Returns the value contained in the editor.
	 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
	 */
	@Override
	public final Object getCellEditorValue() {
		// Returns the field's value rather than its text; owner.valueEditor is the same field
		// given to the constructor.
		return owner.valueEditor.getValue();
	}
	
	/**
	 * Render the component for the cell editor.
	 * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public final Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		TelegramField field = (TelegramField)component;
		SectionNode node = (SectionNode)scene.nodes.get(row);
		// Replaces the text that the superclass set from value.toString().
		field.setValue(value);
		// The row indexes scene.nodes directly, and each node must carry an editorType parameter.
		Integer editorType = (Integer)node.getParamValue("editorType");
		field.setEditorType(editorType.intValue());
        return component;
	}
}
