/*
 * Shows the image of the parameter's BackgroundImage value in the area editor of the parameter's
 * page.
 */
package app;

import java.awt.image.BufferedImage;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.model.SectionNode;
import image.BackgroundImage;
import xmlmodel.ParameterUpdater;

/**
 * Sets the image shown in the preview of the parameter's page.
 **/
final class ImagePreviewAction extends ParameterUpdater {
	private MainController owner;

	ImagePreviewAction(MainController controller) {
		owner = controller;
	}

	@Override
	public final void apply(Parameter param) {
		SectionNode page = param.getPage();
		BufferedImage image;
		BackgroundImage background;
		if ((background = (BackgroundImage) param.getValue()) != null) {
			image = background.getImage();
		} else {
			// A null value clears the image from the preview.
			image = null;
		}
		owner.areaEditors.getAreaEditor(page).setImage(image);
	}
}
