package com.jalrerio.knxview.config.model.params;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import app.MainController;
import app.i18n.Messages;
import app.model.SectionNode;
import ui.AndCondition;
import ui.Dialogs;
import ui.Icons;

/**
 * Base class to implement table-based parameters. This class displays the
 * content in a table and provides delete and view actions on the selected row.
 */
abstract class AbstractParameterTable extends ParameterEditor {

	/**
	 * This is the node table which is displayed.
	 */
	protected JTable table;
	/**
	 * The panel that holds the table.
	 */
	private JPanel panel;
	/**
	 * The table model.
	 */
	private TableModel model;
	/**
	 * The popup menu; subclasses provide it.
	 */
	JPopupMenu popupMenu;
	/**
	 * The message shown when the table is empty.
	 */
	String message;
	/**
	 * Delete action, bound to the Delete key.
	 */
	protected Action deleteAction = new DeleteSelectedAction(this, Messages.translateOrDefault("parameterTable.delete"), Icons.deleteIcon);
	/**
	 * View action, bound to the Enter key.
	 */
	protected Action viewAction = new ViewSelectedAction(this, Messages.translateOrDefault("parameterTable.view"));

	/**
	 * Constructor.
	 * @param parameter the parameter to associate.
	 */
	protected AbstractParameterTable(Parameter parameter) {
		super(parameter);
		// The model must exist before createTable wraps it, and the table must exist before
		// createPanel puts it in a scroll pane. These overridable calls run before the subclass's
		// own field initializers, so overrides must not depend on subclass fields.
		model = createModel();
		table = createTable();
		panel = createPanel();
		// Sub classes initialize
		initialize();
	}

	
	/*
	 * ==========================================================================
	 * Model
	 * ========================================================================== 
	 */

	/**
	 * Message to write if the table is empty.
	 * @param message the message to write,
	 *  null to remove.
	 */
	protected final void setMessage(String message) {
		// EmptyMessageTable reads this field on every paint. The repaint shows a change at once,
		// even when the rows stay the same.
		this.message = message;
		table.repaint();
	}
	
	/**
	 * Creates the table model.
	 */
	protected abstract TableModel createModel();

	/**
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getLayoutType()
	 */
	@Override
	public final int getLayoutType() {
		return 3;
	}

	/*
	 * ==========================================================================
	 * UI Controls
	 * ==========================================================================
	 */

	/**
	 * Create a panel.
	 */
	protected JPanel createPanel()  {
		JPanel panel;
		(panel = new JPanel()).setLayout(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Create a table.
	 */	
	protected JTable createTable() {
		// Filling the viewport height lets an empty table cover the whole scroll pane, so the
		// empty message is centred in the visible area.
		JTable table;
		(table = AndCondition.decorateTable(new EmptyMessageTable(this, model))).setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(table.getRowHeight() + 2);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new TablePopupHandler(this));
		table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
		// Key bindings for the actions
		InputMap inputMap = (table.getInputMap());
		// These keys are bound in the table's focused input map, so Delete and Enter act only
		// while the table has focus. deleteAction and viewAction are already set here because
		// field initializers run before the constructor calls createTable.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "view");
		ActionMap actionMap = table.getActionMap();
		actionMap.put("delete", deleteAction);
		actionMap.put("view", viewAction);
		return table;
	}
	
	/**
	 * Subclasses must initialize any field that requires a reference to this object.
	 */	
	protected abstract void initialize();

	
	/**
	 * Create a new popup menu.
	 */
	protected abstract JPopupMenu createPopupMenu();

	/**
	 * Returns the node associated to a certain view.
	 * 
	 * @param row
	 *            Row index.
	 */
	protected abstract SectionNode getNodeAt(int row);

	/**
	 * Delete the node associated to a view.
	 * 
	 * @param row
	 *            Row index.
	 */
	protected abstract void deleteNode(int row);

	/**
	 * Displays the selected object.
	 */
	protected abstract void onView();
	
	/**
	 * Returns the UI component of this panel.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return panel;
	}

	/**
	 * Deletes the node of the selected row after asking for confirmation.
	 */
	void deleteSelected() {
		int row;
		// The row is read before the confirmation dialog and before deleteNode, which shifts later
		// rows up.
		if ((row = table.getSelectedRow()) >= 0
				&& Dialogs.confirm(MainController.getInstance().getWindow(), Messages.translateOrDefault("item.confirmDelete"))) {
			deleteNode(row);
			// Focus returns to the table after the modal dialog so the keys keep working.
			table.requestFocusInWindow();
			// Only deleting the last row leaves the selection past the end. With 5 rows, deleting
			// row 4 leaves 4 rows and selects row 3; when no rows remain, nothing is selected.
			int rowCount = table.getModel().getRowCount();
			// Select the new last row when the last one was deleted
			if (row >= rowCount) {
				ListSelectionModel selectionModel = table.getSelectionModel();
				selectionModel.clearSelection();
				if (rowCount > 0) {
					selectionModel.addSelectionInterval(rowCount - 1, rowCount - 1);
				}
			}
		}
	}

	/**
	 * Enables the view and delete actions when a row is selected.
	 */
	void updateActions() {
		// Both actions are enabled exactly while a row is selected.
		boolean selected = table.getSelectedRow() >= 0;
		deleteAction.setEnabled(selected);
		viewAction.setEnabled(selected);
	}

	/**
	 * Shows the node of the selected row.
	 */
	void viewSelected() {
		int row;
		// Does nothing when no row is selected.
		if ((row = table.getSelectedRow()) >= 0) {
			MainController.getInstance().refreshView(getNodeAt(row));
		}
	}
}
