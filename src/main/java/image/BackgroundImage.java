package image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * An image of the project, such as a page background or a map: the encoded
 * file, kept byte for byte for the project archive, its file name and the
 * decoded image.
 */
public final class BackgroundImage {

    private final String name;

    private final BufferedImage image;

    /**
     * The bytes are kept exactly as read so that the archive gets the original file back without
     * re-encoding. getSize reports their count.
     */
    private final byte[] encoded;

    private BackgroundImage(String name, BufferedImage image, byte[] encoded) {
        this.name = name;
        this.image = image;
        // The array is stored without copying, so callers must not modify it afterwards.
        this.encoded = encoded;
    }

    /**
     * Read an encoded image (PNG, JPEG, GIF...) and close the stream.
     *
     * @param name
     *            The file name of the image, with its extension.
     * @param inputStream
     *            The encoded image.
     * @return The image.
     * @throws IOException
     *             If the stream cannot be read or holds no image that can be decoded.
     */
    public static BackgroundImage load(String name, InputStream inputStream) throws IOException {
        byte[] encoded;
        try {
            // The whole stream is held in memory. The finally block closes the stream even when
            // reading fails.
            encoded = inputStream.readAllBytes();
        } finally {
            inputStream.close();
        }
        // ImageIO returns null when no installed reader recognises the format. That case is
        // reported as an IOException.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(encoded));
        if (image == null) {
            throw new IOException("Cannot decode image " + name);
        }
        return new BackgroundImage(name, image, encoded);
    }

    /**
     * Create an image from a decoded image and its encoding.
     *
     * @param name
     *            The file name of the image, with the extension of the encoding.
     * @param image
     *            The decoded image.
     * @param encoded
     *            The encoded image.
     * @return The image.
     */
    public static BackgroundImage create(String name, BufferedImage image, byte[] encoded) {
        // No check is made that the encoded bytes match the decoded image or the extension of the
        // name.
        return new BackgroundImage(name, image, encoded);
    }

    /**
     * Get the file name of the image, with its extension.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the decoded image.
     */
    public BufferedImage getImage() {
        return image;
    }

    /**
     * Get the size of the encoded image in bytes.
     */
    public int getSize() {
        return encoded.length;
    }

    /**
     * Write the encoded image to a stream, leaving the stream open.
     */
    public void write(OutputStream outputStream) throws IOException {
        // The stored bytes are written as they are; the stream is neither flushed nor closed.
        outputStream.write(encoded);
    }

}
