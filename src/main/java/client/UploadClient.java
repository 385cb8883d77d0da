/*
 * Sends a byte array or a file to the device as a single POST to /api/upload and returns the HTTP
 * status without judging it. Both public methods go through upload, which builds the query, opens
 * the connection with any credentials set, and streams the body while reporting progress to an
 * optional listener.
 */
package client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.EnumSet;
import java.util.Locale;

import app.KeepOption;
import app.swing.ProgressListener;

/**
 * Uploads a project archive or a firmware file to the device: POST /api/upload, reporting the bytes sent.
 */
public final class UploadClient extends DeviceClient {

    private ProgressListener listener;

    public UploadClient(String baseUrl) {
        super(baseUrl);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * @param options the data the device keeps (KEEP_GENERAL goes as "general"...), or null to overwrite everything
     */
    public int uploadData(String fileName, byte[] data, EnumSet<KeepOption> options) throws IOException {
        return upload(fileName, new ByteArrayInputStream(data), data.length, options);
    }

    public int uploadFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return upload(file.getName(), in, (int) file.length(), null);
        }
    }

    private int upload(String fileName, InputStream in, int total, EnumSet<KeepOption> options) throws IOException {
        String path = "/api/upload?file=" + encode(fileName);
        // A null set sends no keep parameter. An empty set still adds "&keep=" with no value.
        if (options != null) {
            StringBuilder keep = new StringBuilder();
            for (KeepOption option : options) {
                if (keep.length() > 0) keep.append(',');
                // KEEP_GENERAL loses its prefix and becomes "general". Names are joined with
                // commas in EnumSet order.
                keep.append(option.name().substring("KEEP_".length()).toLowerCase(Locale.ROOT));
            }
            path += "&keep=" + keep;
        }
        HttpURLConnection conn = open("POST", path);
        try {
            conn.setDoOutput(true);
            // The body is streamed rather than buffered, so exactly total bytes must be written.
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Reports the running count after each chunk of up to 8192 bytes. For a
                    // 20000-byte array it reports 8192, 16384 and then 20000, each out of 20000.
                    if (listener != null) listener.onProgress(sent, total);
                }
            }
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
