package com.jalrerio.knxview.config.model.params;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that stops any cell editing before it is removed from the screen.
 *
 */
final class StoppingTable extends JTable {
	/**
	 * Constructor.
	 * @param owner The owning scene editor.
	 * @param model The table model.
	 */
	StoppingTable(SceneParameterPanel owner, TableModel model) {
		super(model);
	}
	
	/**
	 * Stops any editing operation before removing
	 * the table component. 
	 * @see javax.swing.JComponent#removeNotify()
	 */
	@Override
	public final void removeNotify() {
		if (isEditing()) {
			// Commits a pending edit through the model before the table leaves the screen. An
			// editor that rejects its value keeps editing.
			cellEditor.stopCellEditing();
		}
		super.removeNotify();
	}
}
