package net;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Socket factory with the runtime's default TLS settings; the server's certificate must name the host. */
public class TlsSocketFactory implements SocketFactory {

    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        // Must be set before the handshake, or the host name is not checked at all.
        checkHostName(socket);
        socket.startHandshake();
        return socket;
    }

    @Override
    public Socket layerSocket(Socket plain, String host, int port) throws IOException {
        // With autoClose true, closing the TLS socket also closes the plain socket under it.
        SSLSocket socket = (SSLSocket) factory.createSocket(plain, host, port, true);
        // This side plays the client in the handshake.
        socket.setUseClientMode(true);
        checkHostName(socket);
        socket.startHandshake();
        return socket;
    }

    /** The handshake checks that the server's certificate is issued for the host name connected to. */
    private static void checkHostName(SSLSocket socket) {
        SSLParameters parameters = socket.getSSLParameters();
        // HTTPS rules match the names in the server's certificate against the host.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(parameters);
    }
}
