package image;

import app.i18n.Messages;
import ui.Dialogs;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class ImageFileLoader {

    /**
     * One shared chooser, so the directory last browsed carries over between calls.
     */
    private static JFileChooser fileChooser = new JFileChooser();
    static {
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages.translateOrDefault("image.formats"), "png", "jpeg", "jpg", "gif"));
        // Only the image filter is offered; the "all files" choice is hidden.
        fileChooser.setAcceptAllFileFilterUsed(false);
    }

    /**
     * Open an image chosen by the user, clipping it to the given maximum size.
     *
     * @param parent
     *            Parent component to use when showing dialogs.
     * @param maximumWidth
     *            Maximum image width.
     * @param maximumHeight
     *            Maximum image height.
     * @return The image, or null if none was opened.
     */
    public static BackgroundImage openImage(Component parent, final int maximumWidth, final int maximumHeight) {
        int returnVal = fileChooser.showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            if (f != null && f.exists() == true && f.isDirectory() == false) {

                try {
                    // Read the image.
                    BackgroundImage original = BackgroundImage.load(f.getName(), new FileInputStream(f));

                    // Optionally clip.
                    BackgroundImage backgroundImage = original;
                    BackgroundImage cropped = null;
                    BufferedImage originalImage = original.getImage();
                    int imageWidth = originalImage.getWidth();
                    int imageHeight = originalImage.getHeight();
                    // Clipping keeps the top-left part without scaling; 1200x500 with limits
                    // 800x600 becomes 800x500.
                    boolean needClip = imageWidth > maximumWidth || imageHeight > maximumHeight;
                    if (needClip) {
                        int clippedWidth = Math.min(imageWidth, maximumWidth);
                        int clippedHeight = Math.min(imageHeight, maximumHeight);
                        // RGB without alpha, so the JPEG writer accepts it too; transparent pixels
                        // come out black.
                        BufferedImage clippedImage = new BufferedImage(clippedWidth, clippedHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D clippedGraphics = clippedImage.createGraphics();
                        clippedGraphics.drawImage(original.getImage(), 0, 0, null);
                        clippedGraphics.dispose();
                        String format = "png";
                        byte[] bytesPng = encodeImage(clippedImage, "png");
                        byte[] bytesJpg = encodeImage(clippedImage, "jpg");
                        // PNG is kept unless it is more than 20% larger than the JPEG. A 100 KB
                        // JPEG lets the PNG be up to 120 KB.
                        if (bytesPng.length > (int) (bytesJpg.length * 1.2f)) {
                            format = "jpg";
                            // From here bytesPng holds the bytes of whichever format was chosen.
                            bytesPng = bytesJpg;
                        }
                        String name = original.getName();
                        // The old extension is dropped so the name matches the stored format;
                        // "photo.gif" becomes "photo.png" or "photo.jpg".
                        int n = name.lastIndexOf('.');
                        if (n != -1) {
                            name = name.substring(0, n);
                        }
                        cropped = BackgroundImage.create(name + "." + format, clippedImage, bytesPng);
                    }
                    if (cropped != null) {
                        backgroundImage = cropped;
                        // The user is told only when the image was actually clipped.
                        Dialogs.showInfo(parent, Messages.format("image.info.clipped", Integer.toString(maximumWidth), Integer.toString(maximumHeight)));
                    }

                    return backgroundImage;
                } catch (IOException e) {
                    // A read or encode failure shows an error and returns null.
                    Dialogs.showError(parent, Messages.translateOrDefault("image.error.loading"));
                }
            } else {
                Dialogs.showError(parent, Messages.translateOrDefault("image.error.doesNotExist"));
            }
        }
        // null when the dialog was cancelled, the file was missing or a directory, or loading
        // failed.
        return null;
    }

    /**
     * Load an image.
     *
     * @param parent
     *            Parent component to use when showing dialogs.
     * @return The image, or null if it could not be loaded.
     */
    public static BackgroundImage loadImage(Component parent, String name, InputStream inputStream) {
        try {
            return BackgroundImage.load(name, inputStream);
        } catch (IOException e) {
            // The error is shown here, so callers only need to handle the null result.
            Dialogs.showError(parent, Messages.translateOrDefault("image.error.loading"));
        }
        return null;
    }

    /**
     * Encode a buffered image to a byte array.
     *
     * @param bufferedImage
     *            Buffered image.
     * @param formatName
     *            Format such as "png" or "jpg".
     * @return The encoded byte array.
     * @throws IOException
     */
    private static byte[] encodeImage(BufferedImage bufferedImage, String formatName) throws IOException {
        // A writer must exist for formatName; otherwise next() throws NoSuchElementException.
        Iterator i = ImageIO.getImageWritersByFormatName(formatName);
        ImageWriter writer = (ImageWriter) i.next();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
        writer.setOutput(ios);
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Writers without compression settings keep their defaults.
        if (param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1); // 0 low, 1 high.
        }
        writer.write(null, new IIOImage(bufferedImage, null, null), param);
        writer.dispose();
        ios.close(); // flushes the encoded bytes into baos
        return baos.toByteArray();
    }

    /**
     * Write an image to an output stream.
     *
     * @param backgroundImage
     *            The background image.
     * @param fileOutputStream
     *            The output stream.
     * @throws IOException
     */
    public static void writeImage(BackgroundImage backgroundImage, OutputStream fileOutputStream) throws IOException {
        backgroundImage.write(fileOutputStream);
    }

}
