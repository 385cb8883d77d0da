package client;

import java.io.IOException;

/**
 * Reads the device information (platform, firmware, keep options): GET /api/info.
 */
public final class DeviceInfoClient extends DeviceClient {

    public DeviceInfoClient(String baseUrl) {
        super(baseUrl);
    }

    public int execute() throws IOException {
        // After 200, getResponse holds the parsed info. Otherwise it keeps null or an earlier
        // answer.
        return get("/api/info");
    }

    public ApiResponse getResponse() {
        return response;
    }
}
