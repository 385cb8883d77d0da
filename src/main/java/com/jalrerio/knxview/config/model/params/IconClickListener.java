package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainController;
import app.dialog.ChooserDialog;

/**
 * Lets the user choose an icon of the editor's icon set and assigns its key
 * to the icon parameter.
 */
final class IconClickListener implements ActionListener {
	/**
	 * The editor holding the icon set.
	 */
	private IconEditor editor;

	/**
	 * The parameter to change.
	 */
	private ParameterIcon parameter;

	/**
	 * Initialise this listener.
	 *
	 * @param editor    the editor holding the icon set.
	 * @param parameter the parameter to change.
	 */
	IconClickListener(IconEditor editor, ParameterIcon parameter) {
		this.editor = editor;
		this.parameter = parameter;
	}

	/**
	 * Show the icon chooser and set the chosen icon, unless it is cancelled.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The dialog is parented to the main window and lists the editor's icon set.
		ChooserDialog dialog = new ChooserDialog(MainController.getInstance().getWindow(), editor.iconSet);
		// The result is read right after this returns, so the dialog has to stay open until the
		// user closes it.
		dialog.showDialog();
		if (!dialog.isCancelled()) {
			// The chosen key becomes the value. A cancel leaves the value unchanged.
			parameter.setValue(dialog.getSelectedKey());
		}
	}
}
