package discovery;

import javax.jmdns.NetworkTopologyDiscovery;

/**
 * Factory delegate that supplies the filtered topology discovery.
 */
final class TopologyDiscoveryDelegate implements NetworkTopologyDiscovery.Factory.ClassDelegate {

    /**
     * Gives JmDNS topology discovery the IPv4, non-loopback interface filter.
     */
    public final NetworkTopologyDiscovery newNetworkTopologyDiscovery() {
        return new FilteredTopologyDiscovery();
    }

}
