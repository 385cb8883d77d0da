package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.MainController;
import image.BackgroundImage;
import image.ImageFileLoader;
import app.platform.Platform;

/**
 * An action to select an image for an image parameter.
 */
final class SelectImageAction extends AbstractAction {
    /**
     * The editor providing this action.
     */
    private ImageEditor editor;

    /**
     * Initialise the action.
     *
     * @param editor the editor providing this action.
     * @param title the title.
     */
    SelectImageAction(ImageEditor editor, String title) {
        super(title);
        this.editor = editor;
    }

    /**
     * Let the image loader open an image sized for the platform and assign
     * it to the parameter.
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Platform platform = MainController.getInstance().getProject().getPlatform();
        // The loader gets the platform's image size and the editor panel as its owning component.
        BackgroundImage image = ImageFileLoader.openImage(editor.panel, platform.getImageWidth(), platform.getImageHeight());
        // A null result leaves the parameter value as it is.
        if (image != null) {
        	editor.parameter.setValue(image);
        }
    }
}
