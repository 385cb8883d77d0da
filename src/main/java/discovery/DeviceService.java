/*
 * Holds, as immutable public fields, what discovery learned about one service of one device. The
 * constructor is package-private, so only code in the discovery package creates instances; other
 * code just reads the fields.
 */
package discovery;

/**
 * One device service found on the network (one mDNS service type of one device).
 */
public final class DeviceService {

    public final String type;
    public final String model;
    public final String serial;
    public final String ethAddress;
    public final String firmware;
    public final String address;
    public final int port;
    public final String runMode;

    DeviceService(String type, String model, String serial, String ethAddress, String firmware, String address, int port, String runMode) {
        this.type = type;
        this.model = model;
        this.serial = serial;
        this.ethAddress = ethAddress;
        this.firmware = firmware;
        this.address = address;
        this.port = port;
        this.runMode = runMode;
    }

}
