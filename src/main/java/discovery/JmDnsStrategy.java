/*
 * Runs one JmDNS instance bound to a single local address and registers a listener for HTTP and
 * HTTPS services. The address comes from the mdns.ipaddress setting when that is valid. Otherwise
 * the local host address is used, unless it is loopback or IPv6; then the first IPv4 non-loopback
 * address on an up, multicast interface is taken, and the wildcard address as a last resort. The
 * instance is created on the first start and kept, later starts clear its cache before registering
 * again, and stop only removes the listener.
 */
package discovery;

import app.AppConfig;
import util.log.Log;
import net.pelraro.StringUtil;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

/**
 * Traditional strategy based on JMDNS.
 */
public final class JmDnsStrategy implements Runnable, DiscoveryStrategy {

    private static final Pattern ipPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
            "\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    private JmDNS jmdns;
    private InetAddress bindAddress;

    private ServiceListener listener;

    @Override
    public final void init() {
        // empty
    }

    public final void start(ServiceListener dnsListener) {
        try {
            if (jmdns == null) {
                InetAddress address;
                // The host address is kept unless no valid address is configured and the host
                // resolves to loopback or IPv6.
                if (((address = configuredAddress()) == null) &&
                        ((address = InetAddress.getLocalHost()).isLoopbackAddress() ||
                                (address instanceof Inet6Address))) {
                    List valids = new ArrayList();

                    for (Enumeration it = NetworkInterface.getNetworkInterfaces(); it.hasMoreElements(); ) {
                        NetworkInterface ni;
                        if (!(ni = (NetworkInterface) it.nextElement()).isUp() || !ni.supportsMulticast()) continue;

                        for (Enumeration addresses = ni.getInetAddresses(); addresses.hasMoreElements(); ) {
                            InetAddress ia;
                            if ((ia = (InetAddress) addresses.nextElement()).isLoopbackAddress() ||
                                    (ia instanceof Inet6Address)) continue;

                            valids.add(ia);
                        }
                    }

                    Log.info("Found " + valids.size() + " valid local addresses");

                    InetAddress[] validAddresses;
                    if ((validAddresses = (InetAddress[]) valids.toArray(new InetAddress[0])).length > 0) {
                        address = validAddresses[0];
                    } else {
                        Log.info("Could not find any IPv4 non-loopback address");
                        address = InetAddress.getByName("0.0.0.0");
                    }
                }

                JmDNS jmDNS = JmDNS.create(address);
                bindAddress = jmDNS.getInetAddress();
                Log.info("JmDNS bound to: " + bindAddress);

                jmdns = jmDNS;
            } else {
                ((JmDNSImpl) jmdns).getCache().clear();
            }

            jmdns.addServiceListener("_http._tcp.local.", dnsListener);
            jmdns.addServiceListener("_https._tcp.local.", dnsListener);

            // Kept so stop can remove this same listener from both service types.
            listener = dnsListener;

        } catch (IOException e) {
            Log.logException(e);
        }
    }

    public final void stop() {
        if ((jmdns != null) && (listener != null)) {
            jmdns.removeServiceListener("_http._tcp.local.", listener);
            jmdns.removeServiceListener("_https._tcp.local.", listener);
        }

        listener = null;
    }

    /**
     * Parks the calling thread in wait. Each interrupt is logged and the loop waits again, so this
     * never returns.
     */
    public final void run() {
        while (true) {
            try {
                synchronized(this) {
                    wait();
                }
            } catch (InterruptedException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Returns null when the setting is empty, malformed or cannot be resolved, logging the last
     * two cases, so start falls back to detecting an address itself.
     */
    private static InetAddress configuredAddress() {
        String address;
        if (!StringUtil.isEmpty((address = AppConfig.getProperty("mdns.ipaddress")))) {
            if (ipPattern.matcher(address).matches()) {
                try {
                    return InetAddress.getByName(address);
                } catch (IOException ignored) {
                }
            }
            Log.info("Invalid IP address: " + address);
        }
        return null;
    }

}
