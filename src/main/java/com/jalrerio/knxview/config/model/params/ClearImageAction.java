package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action to clear an image parameter.
 */
final class ClearImageAction extends AbstractAction {
    /**
     * The editor that belongs to this action.
     */
    private ImageEditor editor;

    /**
     * Initialise the action.
     *
     * @param editor the editor providing this action.
     * @param title the title of the action.
     */
    ClearImageAction(ImageEditor editor, String title) {
        super(title);
        this.editor = editor;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Null means no image. ImageEditor.updateValue then shows the default image and disables
        // this action.
        editor.parameter.setValue(null);
    }
}
