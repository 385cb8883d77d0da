/*
 * Adds a zoom factor and a scroll offset, measured in zoomed pixels, to the image panel. setZoom
 * keeps the view center fixed, scrollTo clamps the offset on each axis, and invalidate clamps it
 * again after layout changes. paintImage draws the image shifted by the offset and scaled by the
 * zoom, and toImageX and toImageY invert that mapping. The width and height overrides replace the
 * image's own size in every calculation.
 */
package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * A panel that can display an image, and zoom the image.
 */
public class ZoomablePanel extends ImagePanel {

	/**
	 * Screen point 0 shows the zoomed image point offsetX.
	 */
	private float offsetX = 0;

	private float offsetY = 0;

	private float zoom = 1;
	
	/**
	 * A negative value means the image's own width is used.
	 */
	private int imageWidthOverride = -1;
	
	private int imageHeightOverride = -1;

	// --------------------------------------------------
	// Public.
	// --------------------------------------------------

	/**
	 * Get the current zoom.
	 */
	public final float getZoom() {
		return zoom;
	}

	/**
	 * Set the zoom.
	 */
	public void setZoom(float value) {
		if (value <= 0) {
			throw new IllegalArgumentException("Invalid zoom level");
		}

		// Zoom in on the center point.
		double centerPointX = (offsetX + getWidth() / 2.0) / zoom;
		double centerPointY = (offsetY + getHeight() / 2.0) / zoom;
		// Example: with width 200, offset 0 and zoom 1 the center is 100; at zoom 2 the new offset
		// is 100 * 2 - 100 = 100, so image point 100 stays in the middle of the panel.
		zoom = value;
		double newOffsetX = centerPointX * zoom - getWidth() / 2;
		double newOffsetY = centerPointY * zoom - getHeight() / 2;
		scrollTo((float) newOffsetX, (float) newOffsetY);
	}

	/**
	 * Get the scroll offset, x.
	 */
	public final float getOffsetX() {
		return this.offsetX;
	}

	/**
	 * Get the scroll offset, y.
	 */
	public final float getOffsetY() {
		return this.offsetY;
	}

	/**
	 * Get the point, x.
	 */
	public final float toImageX(float screenX) {
		// Inverse of the paint transform: screen 50 with offset 100 at zoom 2 maps to image point
		// 75.
		return (screenX + offsetX) / zoom;
	}

	/**
	 * Get the point, y.
	 */
	public final float toImageY(float screenY) {
		return (screenY + offsetY) / zoom;
	}

	/**
	 * Set the image width.
	 */
	public final void setImageWidth(int imageWidthOverride) {
		this.imageWidthOverride = imageWidthOverride;
	}

	/**
	 * Set the image height.
	 */
	public final void setImageHeight(int imageHeightOverride) {
		this.imageHeightOverride = imageHeightOverride;
	}
	
	
	public final void scrollTo(float x, float y) {
		this.offsetX = clampOffset(x, getWidth(), getImageWidth());
		this.offsetY = clampOffset(y, getHeight(), getImageHeight());
	}

	/**
	 * When the zoomed image is at least as large as the component, the offset is kept within 0 to
	 * scaledSize - componentSize; for example, scaled 500 in a 200 component clamps 400 to 300.
	 * Otherwise the offset becomes negative to center the image: scaled 100 in 200 gives -50.
	 */
	private float clampOffset(float offset, int componentSize, int imageSize) {
		int scaledSize = Math.round(imageSize * zoom);
		if (scaledSize >= componentSize) {
			if (offset + componentSize > scaledSize) {
				offset = scaledSize - componentSize;
			}
			if (offset < 0) {
				offset = 0;
			}
		} else {
			offset = (scaledSize - componentSize) / 2;
		}
		return offset;
	}
	
	protected final int getImageWidth() {
		// The override takes precedence; with no override and no image the size is 0.
		if (imageWidthOverride >= 0) {
			return imageWidthOverride;
		} else {
			Image image = getImage();
			if (image != null) {
				// With a null observer this returns -1 while the width is not yet known.
				return image.getWidth(null);
			}
		}
		return 0;
	}

	protected final int getImageHeight() {
		if (imageHeightOverride >= 0) {
			return imageHeightOverride;
		} else {
			Image image = getImage();
			if (image != null) {
				return image.getHeight(null);
			}
		}
		return 0;
	}

	// --------------------------------------------------
	// Overrides.
	// --------------------------------------------------

	public void invalidate() {
		// Clamps again before layout so a resized panel's offset is brought back into range.
		scrollTo(offsetX, offsetY);
		super.invalidate();
	}

	protected final void paintImage(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The saved transform is restored afterwards so later painting is not shifted or scaled.
		AffineTransform originalTransform = g2d.getTransform();
		g2d.translate(-offsetX, -offsetY);
		g2d.scale(zoom, zoom);
		// Translating and then scaling places image point p at p * zoom - offset on screen.
		g2d.drawImage(getImage(), 0, 0, getImageWidth(), getImageHeight(), 0, 0, getImageWidth(), getImageHeight(), this);
		g2d.setTransform(originalTransform);
	}

}
