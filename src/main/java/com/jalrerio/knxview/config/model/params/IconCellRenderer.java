package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.JTable;

import app.model.SectionNode;
import ui.Icons;

/**
 * A cell renderer for node objects that shows an icon and the node name in 
 * the table.
 */
final class IconCellRenderer extends ParameterCellRenderer {

	/**
	 * Constructor.
	 * @param owner The owning table editor.
	 */
	IconCellRenderer(ParameterTable owner) {
	}
	
	/**
	 * Adds the icon of the node.
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
        
		// The superclass sets text and colours first. The icon is set on every call because the
		// same component is reused for all cells, and a null value clears it. Values must be
		// SectionNode.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(value == null ? null : Icons.getNodeIcon((SectionNode)value));
		return this;
	}
}
