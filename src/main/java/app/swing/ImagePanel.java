/*
 * Paints either an image or, when no image is set, one line of text. The setters only store values
 * and do not repaint. paintComponent draws from the top-left corner and hands image drawing to
 * paintImage, which subclasses can override.
 */
package app.swing;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel that can display an image.
 */
public class ImagePanel extends JPanel {

    private Image image = null;

    private String text = null;

    // --------------------------------------------------
    // Public.
    // --------------------------------------------------

    /**
     * Set the image.
     */
    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Get the currently assigned image.
     */
    public final Image getImage() {
        return image;
    }

    /**
     * Set the display text.
     */
    public final void setText(String text) {
        this.text = text;
    }

    // --------------------------------------------------
    // Overrides.
    // --------------------------------------------------

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            paintImage(g);
        } else if (text != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FontMetrics fm = g2d.getFontMetrics();
            // The baseline sits one font height down and 8 pixels in, so the glyphs are not cut
            // off at the top edge.
            int x = 8;
            int y = fm.getHeight();
            g2d.drawString(text, x, y);
        }
    }

    protected void paintImage(Graphics g) {
        // Draws unscaled at the origin; passing the panel as observer lets it repaint as image
        // data arrives.
        g.drawImage(image, 0, 0, this);
    }

}
