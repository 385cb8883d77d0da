package com.jalrerio.knxview.config.model.params;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import app.i18n.Messages;

/**
 * Table model of the links of a page: the formatted address and the label
 * of each linked node. The column names are the keys listed in the label
 * of the parameter after its leading "*".
 */
final class LinkTableModel extends AbstractTableModel {

	private LinkTable owner;

	private final String[] columnKeys;

	/**
	 * Constructor.
	 * @param owner The owning editor.
	 */
	LinkTableModel(LinkTable owner) {
		this.owner = owner;
		// The label must begin with "*", which is dropped; the rest is split on commas. For
		// example, "*addr,name" gives column keys addr and name. At least two keys are needed for
		// the two columns.
		this.columnKeys = owner.parameter.getLabel().substring(1).split(",");
	}

	/**
	 * Returns the links of the page.
	 */
	final List getLinks() {
		// No caching: the rows always follow the page's link list. The page must be a LinkProxy.
		return ((LinkProxy) owner.parameter.getPage()).getLinks();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(int col) {
		return Messages.translateOrDefault(columnKeys[col]);
	}

	/**
	 * Returns the address and the label columns.
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		// Always two columns. Column 0 is the address and any other column is the label.
		return 2;
	}

	/**
	 * Returns the number of links.
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		return getLinks().size();
	}

	/**
	 * Returns the address or the label of the linked node.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(int row, int col) {
		LinkProxy link = (LinkProxy) getLinks().get(row);
		return col == 0 ? link.getFormattedAddress() : link.getLabel();
	}
}
