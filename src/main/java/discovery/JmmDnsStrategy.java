/*
 * Uses JmmDNS, which spans several JmDNS instances, with interfaces filtered by the delegate that
 * init installs. init must run before start because it sets the factory delegate and fetches the
 * instance. start clears every instance's cache, then listens for HTTP and HTTPS services.
 */
package discovery;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.NetworkTopologyDiscovery;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

/**
 * Strategy to provide a resilient mDNS service.
 */
public final class JmmDnsStrategy implements DiscoveryStrategy {

    private JmmDNS jmmDns;
    private ServiceListener listener;

    public final void init() {
        NetworkTopologyDiscovery.Factory.setClassDelegate(new TopologyDiscoveryDelegate());

        jmmDns = JmmDNS.Factory.getInstance();
    }

    public final void start(ServiceListener dnsListener) {
        for (JmDNS jmDNS : jmmDns.getDNS()) ((JmDNSImpl) jmDNS).getCache().clear();

        jmmDns.addServiceListener("_http._tcp.local.", dnsListener);
        jmmDns.addServiceListener("_https._tcp.local.", dnsListener);

        listener = dnsListener;
    }

    public final void stop() {
        if (listener != null) {
            jmmDns.removeServiceListener("_http._tcp.local.", listener);
            jmmDns.removeServiceListener("_https._tcp.local.", listener);
        }

        listener = null;
    }

}
