package app;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Passes the bytes written through, counting them and computing their
 * CRC-32; {@link #finish()} appends the CRC, 4 bytes little-endian.
 */
public class CrcOutputStream extends FilterOutputStream {

    private final CRC32 crc = new CRC32();
    private int size;
    private boolean finished;

    public CrcOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // This writes straight to out. Calling super here would pass each byte through write(int),
        // one call per byte.
        crc.update(b);
        size++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        crc.update(b, off, len);
        size += len;
    }

    public int getCrc() {
        // CRC32 gives a 32-bit value in a long; the cast keeps those bits, so the result can be
        // negative.
        return (int) crc.getValue();
    }

    /** Bytes written, without the CRC trailer. */
    public int size() {
        return size;
    }

    public void finish() throws IOException {
        // A second call writes nothing, so the trailer appears only once.
        if (finished) {
            return;
        }
        finished = true;
        int value = getCrc();
        for (int i = 0; i < 4; i++) {
            // write(int) keeps only the low 8 bits. With i = 0 first, the lowest byte is written
            // first (little-endian).
            out.write(value >> (8 * i));
        }
        out.flush();
    }
}
