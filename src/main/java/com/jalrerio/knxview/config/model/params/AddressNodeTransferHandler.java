package com.jalrerio.knxview.config.model.params;

import app.model.AddressNode;
import app.swing.ObjectTransferHandler;

/**
 * Transfer handler that exports the selected addressable node of a table.
 */
final class AddressNodeTransferHandler extends ObjectTransferHandler {

	private ParameterTable owner;
	
	/**
	 * Constructor.
	 * @param owner The owning table editor.
	 * @param clazz The class of the exported objects.
	 */
	AddressNodeTransferHandler(ParameterTable owner, Class clazz) {
		super(clazz);
		this.owner = owner;
	}
	
	/**
	 * Process the selection if any.
	 * @see app.swing.ObjectTransferHandler#createPayload()
	 */
	@Override
	protected final Object createPayload() {
		// The value is -1 when nothing is selected. The node is in column 0 of the row.
		int row = owner.table.getSelectedRow();
		Object value;
		// Verify row number and that any addressable was selected 
		if (row != -1 && (value = owner.table.getValueAt(row, 0)) instanceof AddressNode) {
			AddressNode addrNode = (AddressNode)value;
			if (addrNode.isAddressable()) {
				return addrNode;
			}
		}
		// null means there is nothing to export: no selection, not an AddressNode, or not
		// addressable.
		return null;
	}
}
