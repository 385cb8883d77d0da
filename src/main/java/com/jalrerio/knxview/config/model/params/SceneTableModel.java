package com.jalrerio.knxview.config.model.params;

import javax.swing.table.AbstractTableModel;

import app.model.SectionNode;

/**
 * Table model for the nodes of a scene.
 * 
 */
final class SceneTableModel extends AbstractTableModel {
	
	private String[] columnNames;
	private SceneParameterPanel owner;
	
	/**
	 * Constructor.
	 * @param owner The owning scene editor.
	 * @param columnNames The names of the columns.
	 */
	SceneTableModel(SceneParameterPanel owner, String[] columnNames) {
		this.owner = owner;
		this.columnNames = columnNames;
	}
	
	/**
	 * Returns the number of columns.
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * Returns the number of nodes in the scene.
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		ParameterScene scene = (ParameterScene)owner.parameter;
		// Zero rows while the scene or its node list is null.
		return scene != null && scene.nodes != null ? scene.nodes.size() : 0;
	}
	
	/**
	 * Returns the column class.
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public final Class getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return SectionNode.class;
		case 1:
			// Boolean makes JTable use its check box renderer and editor for this column.
			return Boolean.class;
		default:
			return Object.class;
		}
	}
	
	/**
	 * Returns the node, its participation or its initial value.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		// Column indexes are model indexes, so they stay valid while the value column is hidden.
		if (owner.parameter == null) {
			return null;
		}
		ParameterScene scene = (ParameterScene)owner.parameter;
		switch (columnIndex) {
		case 0:			
			return scene.nodes.get(rowIndex);
		case 1:
			return scene.isParticipating(rowIndex);
		case 2:
			return scene.getInitialValue(rowIndex);
		default:
			return null;
		}
	}
	
	/**
	 * Only valid for participating and value
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (owner.parameter == null) {
			return;
		}
		ParameterScene scene = (ParameterScene)owner.parameter;
		switch (columnIndex) {
		case 1:
			// Column 1 values must be Boolean.
			scene.setParticipating(rowIndex, ((Boolean)value).booleanValue());
			break;
		case 2:
			scene.setInitialValue(rowIndex, value);
			break;
		}
		// This fires on every call, even when no column matched, and refreshes the whole table.
		fireTableDataChanged();
	}	
	
	/**
	 * All columns but the node column are editable.
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the node column is read-only.
		return (columnIndex != 0);
	}
	
	/**
	 * Returns the column name.
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(int column) {
		return columnNames[column];
	}
}
