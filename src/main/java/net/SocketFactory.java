package net;

import java.io.IOException;
import java.net.Socket;

/** Creates the sockets of secured connections. */
public interface SocketFactory {

    /** Returns a socket connected over TLS to the given host and port. */
    Socket createSocket(String host, int port) throws IOException;

    /** Layers TLS over an already connected socket (STARTTLS). */
    Socket layerSocket(Socket plain, String host, int port) throws IOException;
}
