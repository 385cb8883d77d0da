/*
 * Listens to mDNS service events through a discovery strategy and keeps only services whose vendor
 * property matches the fixed vendor name. Added and resolved events record a service once under
 * its name and type, and removed events drop it. Each change rebuilds the merged device groups and
 * hands them, sorted, to observers. The public constructor picks and initialises the strategy,
 * init starts listening and stop ends it.
 */
package discovery;

import app.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Device discovery tool.
 */
public final class DeviceMonitor extends Observable implements ServiceListener {

    private final DiscoveryStrategy strategy;
    /**
     * Maps the name.type key to its DeviceService. As a Hashtable it is synchronised, so listener
     * threads can add and remove entries concurrently.
     */
    private final Map devices = new Hashtable();

    public DeviceMonitor() {
        // The mdns.legacy setting selects the single-address JmDNS strategy; otherwise the
        // multi-interface JmmDNS strategy is used.
        this(AppConfig.getBooleanProperty("mdns.legacy") ? new JmDnsStrategy() : new JmmDnsStrategy());
    }


    private DeviceMonitor(DiscoveryStrategy strategy) {
        this.strategy = strategy;

        strategy.init();
    }


    public final void init() {
        strategy.start(this);
    }

    public final void stop() {
        strategy.stop();
    }

    public final void clear() {
        devices.clear();
    }

    public final void serviceAdded(ServiceEvent event) {
        if (addDevice(event)) notifyDevices();
    }

    public final void serviceResolved(ServiceEvent event) {
        if (addDevice(event)) notifyDevices();
    }

    public final void serviceRemoved(ServiceEvent event) {
        String key;
        if (((key = deviceKey(event)) != null) &&
                (devices.remove(key) != null)) notifyDevices();
    }

    private boolean addDevice(ServiceEvent event) {
        ServiceInfo serviceInfo;
        String vendor;
        // a resolved event brings its data; resolving it again fires one more resolved event, without end
        if (((serviceInfo = (event.getInfo() != null) && event.getInfo().hasData() ? event.getInfo() :
                event.getDNS().getServiceInfo(event.getType(), event.getName())) == null) ||
                ((vendor = serviceInfo.getPropertyString("vendor")) == null) ||
                !vendor.trim().equalsIgnoreCase("iddero")) return false;

        String key;
        // A service already recorded under the same key is ignored. Whichever of the added or
        // resolved events stores it first triggers the only notification.
        if (((key = deviceKey(event)) == null) || devices.containsKey(key)) return false;

        // Falls back to "?" when no host address is listed; otherwise the first address is used.
        String address = "?";
        String addresses[];
        if ((addresses = serviceInfo.getHostAddresses()) != null && addresses.length > 0) address = addresses[0];

        int port = serviceInfo.getPort();

        DeviceService device = new DeviceService(event.getType(), serviceInfo.getPropertyString("model"),
                serviceInfo.getPropertyString("serial"), serviceInfo.getPropertyString("ethaddr"),
                serviceInfo.getPropertyString("firmware"), address, port, serviceInfo.getPropertyString("runmode"));

        devices.put(key, device);

        return true;
    }

    private void notifyDevices() {
        setChanged();

        Map groups = new TreeMap();

        for (DeviceService device : (Collection<DeviceService>) new ArrayList(devices.values())) { // a copy: other threads add devices
            DeviceGroup group = (DeviceGroup) groups.computeIfAbsent(new DeviceKey(device.model, device.serial),
                    key -> new DeviceGroup(device.model, device.serial, device.ethAddress, device.firmware,
                            device.runMode, device.address));
            // HTTPS services join a group but add no port, so a device with http on 80 and https
            // on 443 ends up with ports [80].
            if (!"_https._tcp.local.".equals(device.type)) group.addPort(device.port);
        }

        notifyObservers(groups.values());
    }

    private static String deviceKey(ServiceEvent event) {
        return (event.getName() == null) || (event.getType() == null) ? null :
                event.getName() + "." + event.getType();
    }

}
