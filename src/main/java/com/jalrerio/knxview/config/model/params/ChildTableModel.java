package com.jalrerio.knxview.config.model.params;

import javax.swing.table.AbstractTableModel;

import app.i18n.Messages;

/**
 * Table model to display associated objects in a parameter.
 */
final class ChildTableModel extends AbstractTableModel  {

	private ParameterTable owner;
	
	/**
	 * Constructor.
	 * @param owner The owning editor.
	 */
	ChildTableModel(ParameterTable owner) {
		this.owner = owner;
	}
	
	/**
	 * Returns a single column name.
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(int col) {
		return Messages.translateOrDefault("generic.name");
	}	
	
	/**
	 * Returns a single column.
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		return 1;
	}
	
	/**
	 * Returns the number of rows in the current page.
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		// Row count and values are read from the page on each call and nothing is cached, so rows
		// always match the page's current children.
		return owner.parameter.getPage().getNodeChildCount();
	}
	
	/**
	 * Returns the node at the given position.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(int row, int col) {
		// The column index is ignored; every row shows the child node itself.
		return owner.parameter.getPage().getChildAt(row);
	}	
}
