package client;

import json.JsonObject;

/**
 * An answer of the device: a flat JSON object (see {@link DeviceClient}).
 */
public final class ApiResponse {

    private final JsonObject values;

    /**
     * Package-private, so answers are only built by the device clients.
     */
    ApiResponse(JsonObject values) {
        this.values = values;
    }

    /** Platform name of the device; the same words as the project's platform. */
    public String getPlatform() {
        return values.getString("platform");
    }

    /** Firmware version of the device, e.g. "4.2.1". */
    public String getFirmware() {
        return values.getString("firmware");
    }

    /** Whether the firmware can keep data (general, timers, scenes) over a project upload. */
    public boolean hasKeepOptions() {
        return values.getBoolean("keepOptions");
    }

    /**
     * Reads other fields of the answer, such as "model" or "serial", within this package.
     */
    String get(String name) {
        return values.getString(name);
    }
}
