package com.jalrerio.knxview.config.model.params;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import app.MainController;
import app.format.TelegramField;
import app.i18n.Messages;
import app.model.SectionTree;
import ui.AndCondition;

/**
 * An editor for the nodes taking part in a scene.
 * 
 */
final class SceneParameterPanel extends ParameterEditor {
	/**
	 * Used for editing values in the relevant table cell.
	 */
	final TelegramField valueEditor = new TelegramField(false);
	
	private final JPanel panel;
	private final JTable table;
	private final TableColumn valueColumn;
	
	/**
	 * Constructor.
	 * @param parameter The scene parameter.
	 */
	SceneParameterPanel(ParameterScene parameter) {
		super(parameter);

		String sceneNameColumn = Messages.translateOrDefault("column.id.nombre.actuador");
		String sceneParticipatingColumn = Messages.translateOrDefault("column.id.participa.escena");
		String initialValueColumn = Messages.translateOrDefault("column.id.valor.inicial");
		
		// This order must match SceneTableModel's column indexes: node, participation, initial
		// value.
		String columnNames[] = new String[] {
				sceneNameColumn,
				sceneParticipatingColumn,
				initialValueColumn};

		TableModel dataModel = new SceneTableModel(this, columnNames);
		table = AndCondition.decorateTable(new StoppingTable(this, dataModel));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(table.getRowHeight() + 2);
		// Editing stops when focus leaves the table, so a typed value is not left uncommitted. A
		// single click starts editing the value cell. The local valueEditor shadows the field;
		// this.valueEditor is the TelegramField the cell editor reads back.
		table.getTableHeader().setReorderingAllowed(false);
		// Stop editing when focus is lost
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		// Value column must always be editable
		TableCellEditor valueEditor = new ScenePropertyCellEditor(this, this.valueEditor, parameter);
		((DefaultCellEditor)valueEditor).setClickCountToStart(1);
		TableCellRenderer valueRenderer =  new SceneValueRenderer(this, parameter);
		TableColumnModel columms = table.getColumnModel();
		// The last column is kept in a field so it can be re-added after updateValueColumn removes
		// it.
		valueColumn = columms.getColumn(columms.getColumnCount() - 1);
		valueColumn.setCellEditor(valueEditor);
		valueColumn.setCellRenderer(valueRenderer);
		updateValueColumn();
		
		// Build the panel
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The table is not in a scroll pane, so its header is added by hand.
		panel.add(table.getTableHeader(), BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEtchedBorder());		
	}
	
	/**
	 * Returns the number of columns to take by this component.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getLayoutType()
	 */
	@Override
	public final int getLayoutType() {
		return 3;
	}
	
	/**
	 * Refreshes the value column when the values of the parameter change.
	 */
	@Override
	public final void setValues(List<String> values) {
		// The values list is ignored; only the value column's visibility is re-evaluated.
		updateValueColumn();
	}
	
	/**
	 * Shows or hides the value column depending on the project setting.
	 */
	private void updateValueColumn() {
		SectionTree project = MainController.getInstance().getProject();
		Boolean editable = (Boolean)project.bindGlobal("scenes.editable", null, null);
		TableColumnModel columms = table.getColumnModel();
		int columnCount = columms.getColumnCount();
		// The column count checks keep repeated calls from removing or adding the column twice.
		// When "scenes.editable" is true, the value column is hidden. When it is false, the column
		// is shown, appended at the end, and keeps model index 2.
		if (editable && columnCount == 3) {
			columms.removeColumn(valueColumn);
		} else if (!editable && columnCount == 2) {
			columms.addColumn(valueColumn);
		}
	}
	
	/**
	 * Returns the UI component of this panel.
	 * @see com.jalrerio.knxview.config.model.params.ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return panel;
	}
}
