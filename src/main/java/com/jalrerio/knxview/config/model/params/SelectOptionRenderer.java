package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import app.i18n.Messages;
import xmlmodel.Option;

/**
 * A renderer for the elements within a select.
 * 
 */
final class SelectOptionRenderer extends DefaultListCellRenderer {

	private SelectParameterEditor owner;
	/**
	 * Constructor.
	 * @param owner The owning select editor.
	 */
	SelectOptionRenderer(SelectParameterEditor owner) {
		this.owner = owner;
	}
	/**
	 * Shows the translated text of the option.
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public final Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		// The superclass sets the selection colours and border first.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Options are looked up by their value, and a value with no Option falls back to its own
		// text. Both are used as translation keys.
		Option opt = (Option)owner.parameter.definition.getOptions().get(value);
		String text = opt != null ? opt.getText() : value.toString();
		setText(Messages.translateOrDefault(text));

		return this;
	}
}
