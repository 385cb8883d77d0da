package discovery;

import javax.jmdns.ServiceListener;

/**
 * A strategy for discovering devices on the network.
 */
public interface DiscoveryStrategy {
    /**
     * Called once from the monitor constructor, before start.
     */
    void init();
    void start(ServiceListener dnsListener);
    void stop();
}
