package com.jalrerio.knxview.config.model.params;

import javax.swing.JPopupMenu;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import app.MainController;
import app.model.AddressNode;
import app.model.SectionNode;

/**
 * A table of the child nodes of the page, with their icons. A node can be
 * viewed in its tree, deleted, or, when it is an addressable group address,
 * dragged onto a communication object.
 */
final class ParameterTable extends AbstractParameterTable {

	/**
	 * Constructor.
	 * @param parameter the parameter listing the children of its page.
	 */
	ParameterTable(Parameter parameter) {
		// The parameter's page supplies the rows: each row is one child of that page.
		super(parameter);
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#createModel()
	 */
	@Override
	protected TableModel createModel() {
		return new ChildTableModel(this);
	}

	/**
	 * Shows the nodes with their icons and lets addressable nodes be dragged.
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#initialize()
	 */
	@Override
	protected void initialize() {
		// Column 0 draws each node's icon.
		table.getColumnModel().getColumn(0).setCellRenderer(new IconCellRenderer(this));
		// Only AddressNode instances are offered for dragging, so other sections in the table
		// cannot be dropped onto a communication object.
		table.setTransferHandler(new AddressNodeTransferHandler(this, AddressNode.class));
		table.setDragEnabled(true);
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#createPopupMenu()
	 */
	@Override
	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(viewAction);
		menu.add(deleteAction);
		return menu;
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#getNodeAt(int)
	 */
	@Override
	protected SectionNode getNodeAt(int row) {
		// The row index is used directly as the child index of the page. The model must therefore
		// list the children in the page's own order.
		return (SectionNode) parameter.getPage().getChildAt(row);
	}

	/**
	 * Removes the child from the address book or from the project.
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#deleteNode(int)
	 */
	@Override
	protected void deleteNode(int row) {
		SectionNode node = getNodeAt(row);
		if (node instanceof AddressNode) {
			// Group addresses belong to the address book rather than to the project, so they are
			// removed there.
			MainController.getInstance().getAddressBook().removeNode((AddressNode) node);
		} else {
			// All other sections are removed from the project.
			MainController.getInstance().getProject().removeSection(node);
		}
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	/**
	 * @see com.jalrerio.knxview.config.model.params.AbstractParameterTable#onView()
	 */
	@Override
	protected void onView() {
		viewSelected();
	}
}
