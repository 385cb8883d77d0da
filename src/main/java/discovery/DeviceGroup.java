/*
 * Holds what the monitor merges for one device: its model-and-serial key, the details from the
 * first matching service, and the ports collected from its services.
 */
package discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * Device information.
 */
public final class DeviceGroup {

    public final DeviceKey key;
    public final String ethAddress;
    public final String firmware;
    public final String runMode;
    public final String address;
    public final List<Integer> ports = new ArrayList<>();

    DeviceGroup(String model, String serial, String ethAddress, String firmware, String runMode, String address) {
        this.runMode = runMode;
        key = new DeviceKey(model, serial);
        this.ethAddress = ethAddress;
        this.firmware = firmware;
        this.address = address;
    }

    /**
     * Port zero is skipped, so a service that reports no port adds nothing to the list.
     */
    public final void addPort(int port) {
        if (port != 0) ports.add(Integer.valueOf(port));
    }

}
