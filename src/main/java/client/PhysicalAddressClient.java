package client;

import java.io.IOException;

/**
 * Reads and writes the KNX individual (physical) address of the device: GET and POST /api/physaddr.
 */
public final class PhysicalAddressClient extends DeviceClient {

    public PhysicalAddressClient(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Fetches the address from the device; read it afterwards with getAddress().
     */
    public int execute() throws IOException {
        return get("/api/physaddr");
    }

    /** The address read by {@link #execute()}, as the device gives it (e.g. "1.1.250"). */
    public String getAddress() {
        return response.get("address");
    }

    /**
     * The address is sent as the form field "address", passed through encode first.
     */
    public int setAddress(String address) throws IOException {
        return post("/api/physaddr", "address=" + encode(address));
    }
}
