package com.jalrerio.knxview.config.model.params;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.MainController;
import app.i18n.Messages;
import app.swing.ZoomablePanel;
import image.BackgroundImage;
import app.platform.Platform;

/**
 * A panel for editing an external image.
 */
final class ImageEditor extends ParameterEditor {
    /**
     * The panel containing all components.
     */
    final JPanel panel;

    /**
     * The panel previewing the image.
     */
    private final ZoomablePanel previewArea;

    /**
     * The current image.
     */
    private Image image;

	/**
	 * Action for clearing the image.
	 */
	private final Action clearAction;

	/**
	 * Action for selecting an image.
	 */
	private final Action selectAction;

    /**
     * Initialise this parameter editor.
     *
     * @param p the parameter for this editor.
     */
    ImageEditor(ParameterExternalImage p) {
        super(p);

        clearAction = new ClearImageAction(this, Messages.translateOrDefault("image.panel.clear"));
        selectAction = new SelectImageAction(this, Messages.translateOrDefault("image.panel.select"));

        previewArea = new ZoomablePanel();
        // Must run after previewArea is assigned. It reads the current project's platform, so a
        // project must be open when the editor is built.
        refreshPreview();
        previewArea.setText(Messages.translateOrDefault("area.editor.no_image"));
        // Font.decode(null) yields the default Dialog font, which is then made bold at 18 points.
        previewArea.setFont(Font.decode(null).deriveFont(Font.BOLD, 18));
        previewArea.setForeground(Color.WHITE);
        previewArea.setBackground(Color.GRAY);

        JPanel c = new JPanel(new BorderLayout());
        c.setBorder(BorderFactory.createLoweredBevelBorder());
        c.add(previewArea);

        // There are three columns: the select button, a 5dlu gap, and the clear button at least
        // 50dlu wide. The rows are the preview, a 5px gap and the buttons.
        FormLayout layout = new FormLayout("pref, 5dlu, fill:max(50dlu;pref):none", "p, 5px, p");
        CellConstraints cc = new CellConstraints();
        panel = new JPanel();
        panel.setLayout(layout);
        // The preview spans all three columns and is left aligned, so it keeps its platform size.
        panel.add(c, cc.xywh(1, 1, 3, 1, "left, default"));
        panel.add(new JButton(selectAction), cc.xy(1, 3));
        panel.add(new JButton(clearAction), cc.xy(3, 3));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    }

    /**
     * Reset the preview to the platform of the current project.
     */
    final void refreshPreview() {
        // Every value update reapplies the platform sizes and zoom, so a change of platform is
        // picked up.
        Platform platform = MainController.getInstance().getProject().getPlatform();
        Dimension d = new Dimension(platform.getWidth(), platform.getHeight());
        previewArea.setImageWidth(platform.getImageWidth());
        previewArea.setImageHeight(platform.getImageHeight());
        previewArea.setZoom(platform.getDefaultZoom());
        previewArea.setSize(d);
        previewArea.setPreferredSize(d);
        previewArea.scrollTo(0, 0);
        // Dropping the cached default forces currentImage to load it again from the current
        // platform.
        image = null;
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Show the given background image, or the default image when none is
     * set.
     *
     * @param o a background image.
     */
    @Override
    public final void updateValue(Object o) {
        BackgroundImage v = (BackgroundImage) o;
        refreshPreview();
        // A null value falls back to the default image, which may itself be null.
        Image i = v == null ? currentImage() : v.getImage();
        previewArea.setImage(i);
        previewArea.repaint();
        // Clearing is only offered while an image is actually set.
        clearAction.setEnabled(o != null);

        if (o != null) {
        	// The project size is checked only when an image is assigned, not when it is cleared.
        	MainController.getInstance().checkProjectSize();
        }
    }

	/**
	 * Return the image after conditionally loading it, or returns <b>null</b>
	 * when the default is not defined.
	 */
	private synchronized Image currentImage() {
		// The default image is loaded lazily and cached until refreshPreview clears it. The result
		// is null when the definition names no default.
		String name = parameter.definition.getDefaultImage();
		if (image == null && name != null) {
			image = MainController.getInstance().getProject().getPlatform().loadImage(name);
		}
		return image;
	}

	/**
	 * @see ParameterEditor#getLayoutType()
	 */
	@Override
	public final int getLayoutType() {
		return 2;
	}

	/**
	 * @see ParameterEditor#getPreferredHeight()
	 */
	@Override
	public final int getPreferredHeight() {
		// The height is the preview plus the bevel insets plus 10 for the 5 and 5 empty border. A
		// 200 preview with insets of 2 and 2 gives 214. The parent is the bevel panel set up in
		// the constructor.
		Insets in = previewArea.getParent().getInsets();
        return previewArea.getHeight() + in.top + in.bottom + 10;
	}
}
