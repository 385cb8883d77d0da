/*
 * Limits the interfaces JmmDNS uses to ones that are up, support multicast and are not loopback,
 * with IPv4 addresses only. Any error while querying an interface excludes it.
 */
package discovery;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.jmdns.impl.NetworkTopologyDiscoveryImpl;

/**
 * Strategy that filters relevant multicast interfaces.
 */
final class FilteredTopologyDiscovery extends NetworkTopologyDiscoveryImpl {

    public final boolean useInetAddress(NetworkInterface networkInterface, InetAddress interfaceAddress) {
        try {
            return (networkInterface.isUp() && networkInterface.supportsMulticast() && !networkInterface.isLoopback() &&
                    !(interfaceAddress instanceof Inet6Address));

        } catch (Exception e) {
            return false;
        }
    }

}
