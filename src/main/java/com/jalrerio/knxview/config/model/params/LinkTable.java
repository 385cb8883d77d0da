package com.jalrerio.knxview.config.model.params;

import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

import app.model.SectionNode;

/**
 * A table of the links of the page, which is a {@link LinkProxy}: for a
 * communication object its group addresses, for a group address its
 * communication objects. A link can be viewed in its tree or unlinked.
 */
final class LinkTable extends AbstractParameterTable {

	/**
	 * Constructor.
	 * @param parameter the parameter listing the links of its page.
	 */
	LinkTable(Parameter parameter) {
		super(parameter);
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#createModel()
	 */
	@Override
	protected TableModel createModel() {
		// The model keeps no copy of the links and asks the page on each call.
		return new LinkTableModel(this);
	}

	/**
	 * Paints the cells with the table selection colours.
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#initialize()
	 */
	@Override
	protected void initialize() {
		table.setDefaultRenderer(Object.class, new ParameterCellRenderer());
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#createPopupMenu()
	 */
	@Override
	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		// The view item comes first, then the delete item.
		menu.add(viewAction);
		menu.add(deleteAction);
		return menu;
	}

	/**
	 * Returns the link of a row.
	 */
	private LinkProxy getLinkAt(int row) {
		// Reads the page's current link list, so the row must index that list as it is now.
		return (LinkProxy) ((LinkTableModel) table.getModel()).getLinks().get(row);
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#getNodeAt(int)
	 */
	@Override
	protected SectionNode getNodeAt(int row) {
		// Viewing a row goes to the node on the other side of the link, not to the page.
		return getLinkAt(row).getNode();
	}

	/**
	 * Unlinks the page from the link of the row.
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#deleteNode(int)
	 */
	@Override
	protected void deleteNode(int row) {
		((LinkProxy) parameter.getPage()).unlink(getLinkAt(row));
		((LinkTableModel) table.getModel()).fireTableDataChanged();
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#onView()
	 */
	@Override
	protected void onView() {
		viewSelected();
	}
}
