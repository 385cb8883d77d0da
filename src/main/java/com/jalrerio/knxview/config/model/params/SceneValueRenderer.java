package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import app.format.TelegramField;
import app.model.SectionNode;

/**
 * A cell renderer for scene address tables.
 * 
 */
final class SceneValueRenderer extends DefaultTableCellRenderer {

	private ParameterScene scene;
	
	/**
	 * @param owner The owning scene editor.
	 * @param scene The scene parameter.
	 */
	SceneValueRenderer(SceneParameterPanel owner, ParameterScene scene) {
		this.scene = scene;
	}

	/**
	 * Format the value according to the editor type. 
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public final Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
		// Null values are shown blank and skip the node lookup. Otherwise this row's node must
		// carry an editorType, and adding the suffix turns the value into a String.
		if (value != null) {
			SectionNode node = (SectionNode)scene.nodes.get(row);
			Integer editorTypeObj = (Integer)node.getParamValue("editorType");
			int editorType = editorTypeObj.intValue();
			String suffix = TelegramField.suffixOf(editorType);
			if (suffix != null) {
				value = value + suffix;
			}
		}
		
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}	
}
