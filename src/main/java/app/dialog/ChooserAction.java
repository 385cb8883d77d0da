/*
 * Button action that stores its map entry's key as the dialog's selection and then accepts the
 * dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ChooserAction extends AbstractAction {

	private Map.Entry entry;

	private ChooserDialog dialog;

	ChooserAction (ChooserDialog dialog, String text, Icon icon, Map.Entry entry) {
		// A null name leaves the button showing only the icon.
		super(null, icon);
		this.dialog = dialog;
		this.entry = entry;
	}

	@Override
	public final void actionPerformed (ActionEvent event) {
		// The entry key must be a String, or this cast fails.
		dialog.selectedKey = (String) entry.getKey();
		dialog.accept();
	}
}
