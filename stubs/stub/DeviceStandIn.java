// Stands in for the KNX controller (the touch panel device), which cannot be had here.
// It answers the HTTP protocol that the client classes speak (see the javadoc of client.DeviceClient)
// and announces itself over mDNS as the real device does. Every answer comes from what was sent and
// what it holds; nothing is canned.
//
// Start: java stub.DeviceStandIn port=8080 user=admin password=secret123 platform=hc3-7 firmware=4.2.1
//        [keepOptions=true] [address=127.0.0.1] [physaddr=15.15.255] [maxKb=32768]
//        [mdns=true] [vendor=iddero] [model=HC3] [serial=0001] [ethaddr=02:00:00:00:00:01] [runmode=normal]
package stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import json.JsonBuilder;
import json.JsonObject;
import json.JsonParser;

public final class DeviceStandIn {

    private static final byte[] KEY = "knxview config".getBytes(StandardCharsets.US_ASCII);

    private final Map<String, String> settings = new HashMap<>();
    private final HttpServer server;
    private JmDNS jmdns;

    private String user;
    private String password;
    private String physicalAddress;
    private byte[] project;
    private String keep;
    private String firmwareName;
    private byte[] firmware;

    /** Starts a device from "name=value" arguments (see the comment at the top); port=0 takes a free port. */
    public static DeviceStandIn start(String... args) throws IOException {
        return new DeviceStandIn(args);
    }

    public static void main(String[] args) throws IOException {
        DeviceStandIn device = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("Device stand-in listening on http://" + device.settings.get("address") + ":" + device.getPort()
                + (device.jmdns != null ? ", announced over mDNS" : ""));
    }

    private DeviceStandIn(String[] args) throws IOException {
        settings.put("address", "127.0.0.1");
        settings.put("port", "0");
        settings.put("keepOptions", "true");
        settings.put("physaddr", "15.15.255");
        settings.put("maxKb", "32768");
        settings.put("mdns", "true");
        settings.put("vendor", "iddero");
        settings.put("model", "HC3");
        settings.put("serial", "0001");
        settings.put("ethaddr", "02:00:00:00:00:01");
        settings.put("runmode", "normal");
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("Not name=value: " + arg);
            settings.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        for (String needed : new String[] { "user", "password", "platform", "firmware" }) {
            if (!settings.containsKey(needed)) throw new IllegalArgumentException("Missing " + needed + "=...");
        }
        user = settings.get("user");
        password = settings.get("password");
        physicalAddress = settings.get("physaddr");

        InetAddress address = InetAddress.getByName(settings.get("address"));
        server = HttpServer.create(new InetSocketAddress(address, Integer.parseInt(settings.get("port"))), 0);
        server.createContext("/", this::handle);
        server.start();

        if (Boolean.parseBoolean(settings.get("mdns"))) {
            Map<String, String> txt = new LinkedHashMap<>();
            for (String name : new String[] { "vendor", "model", "serial", "ethaddr", "firmware", "runmode" }) {
                txt.put(name, settings.get(name));
            }
            jmdns = JmDNS.create(address, "knx-" + settings.get("serial"));
            jmdns.registerService(ServiceInfo.create("_http._tcp.local.",
                    settings.get("model") + " " + settings.get("serial"), getPort(), 0, 0, txt));
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException ignored) {
            }
        }
        server.stop(0);
    }

    /** The project archive of the last accepted upload (the decrypted zip), or null. */
    public synchronized byte[] getProject() {
        return project;
    }

    /** The keep parameter of the last accepted project upload, null when none was sent. */
    public synchronized String getKeep() {
        return keep;
    }

    public synchronized String getFirmwareName() {
        return firmwareName;
    }

    public synchronized byte[] getFirmware() {
        return firmware;
    }

    public synchronized String getPhysicalAddress() {
        return physicalAddress;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer = null;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"installer\"");
                } else if (path.equals("/api/info") && method.equals("GET")) {
                    status = 200;
                    answer = new JsonBuilder().beginObject(null).put("model", settings.get("model"))
                            .put("serial", settings.get("serial")).put("platform", settings.get("platform"))
                            .put("firmware", settings.get("firmware"))
                            .put("keepOptions", Boolean.parseBoolean(settings.get("keepOptions"))).endObject().toString();
                } else if (path.equals("/api/upload") && method.equals("POST")) {
                    status = upload(form(exchange.getRequestURI().getRawQuery()), body);
                } else if (path.equals("/api/physaddr") && method.equals("GET")) {
                    status = 200;
                    answer = new JsonBuilder().beginObject(null).put("address", physicalAddress).endObject().toString();
                } else if (path.equals("/api/physaddr") && method.equals("POST")) {
                    String value = form(new String(body, StandardCharsets.UTF_8)).get("address");
                    status = isPhysicalAddress(value) ? 200 : 400;
                    if (status == 200) physicalAddress = value;
                } else if (path.equals("/api/installlogin") && method.equals("POST")) {
                    Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                    status = isLogin(form.get("user"), 4) && isLogin(form.get("pass"), 8) ? 200 : 400;
                    if (status == 200) {
                        user = form.get("user");
                        password = form.get("pass");
                    }
                } else {
                    status = 404;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = null;
        }
        byte[] bytes = (answer != null ? answer : new JsonBuilder().beginObject(null).put("status", status).endObject()
                .toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String given;
        try {
            given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return given.equals(user + ":" + password);
    }

    private int upload(Map<String, String> query, byte[] body) {
        String name = query.get("file");
        if (name == null || body.length == 0) return 400;
        if (body.length > (long) Integer.parseInt(settings.get("maxKb")) << 10) return 413;
        if (name.endsWith(".bin")) {
            firmwareName = name;
            firmware = body;
            return 200;
        }
        if (!name.equals("project.zip")) return 400;
        String keepValue = query.get("keep");
        if (keepValue != null) {
            if (!Boolean.parseBoolean(settings.get("keepOptions"))) return 400;
            TreeSet<String> words = new TreeSet<>();
            for (String word : keepValue.split(",")) {
                if (word.isEmpty()) continue;
                if (!word.equals("general") && !word.equals("timers") && !word.equals("scenes")) return 400;
                words.add(word);
            }
            keepValue = String.join(",", words);
        }
        byte[] zip = decrypt(body);
        if (zip == null) return 400;
        JsonObject config = configJson(zip);
        if (config == null) return 400;
        if (!settings.get("platform").equals(config.getString("platform"))) return 409;
        project = zip;
        keep = keepValue;
        return 200;
    }

    /** XOR with the key in cipher-feedback mode; the plain text ends with its CRC-32, little-endian. */
    private static byte[] decrypt(byte[] data) {
        if (data.length < 4) return null;
        byte[] plain = new byte[data.length];
        int previous = 0;
        for (int i = 0; i < data.length; i++) {
            plain[i] = (byte) (data[i] ^ previous ^ KEY[i % KEY.length]);
            previous = data[i];
        }
        int n = data.length - 4;
        CRC32 crc = new CRC32();
        crc.update(plain, 0, n);
        long trailer = (plain[n] & 0xffL) | (plain[n + 1] & 0xffL) << 8 | (plain[n + 2] & 0xffL) << 16
                | (plain[n + 3] & 0xffL) << 24;
        if (trailer != crc.getValue()) return null;
        byte[] zip = new byte[n];
        System.arraycopy(plain, 0, zip, 0, n);
        return zip;
    }

    private static JsonObject configJson(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("config.json")) return JsonParser.parse(in, false);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** area.line.device: area and line 0..15, device 0..255. */
    private static boolean isPhysicalAddress(String value) {
        if (value == null || !value.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) return false;
        String[] parts = value.split("\\.");
        return Integer.parseInt(parts[0]) <= 15 && Integer.parseInt(parts[1]) <= 15 && Integer.parseInt(parts[2]) <= 255;
    }

    /** The installer login rules: min..15 characters, printable ASCII without space. */
    private static boolean isLogin(String value, int min) {
        if (value == null || value.length() < min || value.length() > 15) return false;
        for (char c : value.toCharArray()) {
            if (c < 0x21 || c > 0x7e) return false;
        }
        return true;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
