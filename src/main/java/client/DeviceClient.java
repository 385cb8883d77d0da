package client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import json.JsonParser;
import net.Base64;

/**
 * Base of the HTTP clients to the device. Each call returns the HTTP status; only 200 is success.
 * <p>
 * The device protocol (the stand-in device follows it):
 * <pre>
 * base address  the URL field of the HTTP dialog; "http://" is put in front when it has no scheme
 * auth          HTTP Basic with the installer user and password on every request; wrong or none -&gt; 401
 * GET  /api/info          -&gt; 200 {"model":"..","serial":"..","platform":"&lt;project platform&gt;",
 *                                  "firmware":"4.2.1","keepOptions":true}
 * POST /api/upload?file=&lt;name&gt;[&amp;keep=general,timers,scenes]   body application/octet-stream
 *                         "project.zip" = the encrypted project archive (as a saved .prj),
 *                         "&lt;name&gt;.bin" = firmware; no keep = overwrite everything
 *                         -&gt; 200 | 400 not a project/firmware | 409 other platform | 413 too large
 * GET  /api/physaddr      -&gt; 200 {"address":"1.1.250"}
 * POST /api/physaddr      body address=1.1.250 (form-urlencoded)      -&gt; 200 | 400
 * POST /api/installlogin  body user=..&amp;pass=.. (form-urlencoded)      -&gt; 200 | 400
 * other paths -&gt; 404, device fault -&gt; 500; answers are small flat JSON objects (UTF-8)
 * </pre>
 */
public abstract class DeviceClient {

    private final String baseUrl;
    private String authorization;
    /** The answer of the last successful {@link #get(String)}. */
    protected ApiResponse response;

    protected DeviceClient(String baseUrl) {
        if (baseUrl.indexOf("://") == -1) baseUrl = "http://" + baseUrl;
        if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        this.baseUrl = baseUrl;
    }

    public final void setCredentials(String user, String password) {
        // Sent on every later request. Until this is set no header goes out, and the device
        // answers 401.
        authorization = "Basic " + Base64.encode(user + ":" + password);
    }

    protected final HttpURLConnection open(String method, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        conn.setRequestMethod(method);
        // Keeps every call going to the device instead of a cached answer.
        conn.setUseCaches(false);
        if (authorization != null) conn.setRequestProperty("Authorization", authorization);
        return conn;
    }

    /** GET a JSON answer into {@link #response}. */
    protected final int get(String path) throws IOException {
        HttpURLConnection conn = open("GET", path);
        try {
            int status = conn.getResponseCode();
            // The response is replaced only on 200. After another status it still holds the
            // previous answer, or null.
            if (status == 200) {
                try (InputStream in = conn.getInputStream()) {
                    response = new ApiResponse(JsonParser.parse(in, false));
                }
            }
            return status;
        } finally {
            // Runs on success, on a non-200 status and on an exception alike.
            conn.disconnect();
        }
    }

    /** POST a form (application/x-www-form-urlencoded). */
    protected final int post(String path, String form) throws IOException {
        // The length is counted in UTF-8 bytes, not characters, so non-ASCII form values still
        // match the declared length.
        byte[] body = form.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = open("POST", path);
        try {
            conn.setDoOutput(true);
            // Must be set before the output stream is opened. The body is sent without buffering.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    protected static String encode(String value) {
        // Form encoding: a space becomes '+' and '&' and '=' are escaped, so a value cannot break
        // into another field.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
