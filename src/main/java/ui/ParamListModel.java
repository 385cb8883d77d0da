/*
 * Combo box model backed by a single Parameter. Its items are the parameter's value list, and the
 * selected item is read from and written to the parameter's value. The model listens to its
 * current parameter, so changes to the value or to the value list fire a contents-changed event to
 * the combo box. setParam swaps the listener and reloads the items; the constructor starts with no
 * parameter and an empty list.
 */
package ui;

import com.jalrerio.knxview.config.model.params.ParameterListener;
import com.jalrerio.knxview.config.model.params.Parameter;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public final class ParamListModel extends AbstractListModel implements ParameterListener, ComboBoxModel {

	// -----------------------------------------------------------------------------------------

	private Parameter param;
	private List items;

	// -----------------------------------------------------------------------------------------

	public ParamListModel() {
		setParam(null);
	}

	// -----------------------------------------------------------------------------------------

	public final void setParam(Parameter param) {
		// The listener is removed from the old parameter first, so that parameter stops notifying
		// this model after the switch.
		if (this.param != null) {
			this.param.removeListener(this);
		}
		this.param= param;
		if (this.param != null) {
			this.param.addListener(this);
		}
		// Reuses the listener callback to reload the items and notify views. A null parameter
		// gives an empty list, so getSize never meets a null items field.
		onValuesChanged(param == null ? null : param.getValues());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final int getSize() {
		return items.size();
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final Object getElementAt(int index) {
		return items.get(index);
	}

	// -----------------------------------------------------------------------------------------
	// ComboBoxModel
	// -----------------------------------------------------------------------------------------

	@Override
	public final Object getSelectedItem() {
		if (this.param == null) {
			return null;
		}
		// The selection is not stored in this model; it is whatever value the parameter currently
		// holds.
		return this.param.getValue();
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void setSelectedItem(Object anItem) {
		this.param.setValue(anItem);
	}

	// -----------------------------------------------------------------------------------------
	// ParameterListener
	// -----------------------------------------------------------------------------------------

	@Override
	public final void onValueChanged(Object value) {
		// A range of -1 to -1 names no specific rows, so listeners reread the model, including the
		// selection taken from the parameter.
		fireContentsChanged(this, -1, -1);
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void onReadOnlyChanged(boolean b) {}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void onValuesChanged(List list) {
		// The list reference is kept as passed, and null is mapped to the shared empty list.
		this.items= (list == null ? Collections.EMPTY_LIST : list);
		fireContentsChanged(this, -1, -1);
	}

}
