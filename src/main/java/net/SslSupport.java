package net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import util.log.Log;

/**
 * Local tunnel for runtimes that cannot speak TLS themselves: a listener on
 * localhost forwards each connection to the server through the given socket
 * factory (an external TLS transport), so that SMTP is spoken in clear to
 * localhost.
 */
public final class SslSupport {

    /**
     * The one open listener, read and replaced only inside the synchronized openTunnel.
     */
    private static ServerSocket listener;

    private SslSupport() {
    }

    /** The tunnel is used when this runtime has no TLS of its own. */
    public static boolean isTunnelEnabled() {
        try {
            // Only a runtime that has no default TLS context needs the tunnel.
            SSLContext.getDefault();
            return false;
        } catch (NoSuchAlgorithmException e) {
            return true;
        }
    }

    public static synchronized void openTunnel(final String host, final int remotePort, int localPort,
            boolean startTls, final javax.net.SocketFactory transport) throws IOException {
        if (listener != null) {
            // Closing the old listener makes its accept throw, which ends the old acceptor thread;
            // connections already being pumped go on.
            listener.close();
        }
        // Backlog of 1, bound to the loopback address, so only this machine can reach the
        // clear-text side.
        final ServerSocket server = new ServerSocket(localPort, 1, InetAddress.getLoopbackAddress());
        listener = server;
        Log.info("Tunnel to " + host + ":" + remotePort + (startTls ? " (STARTTLS)" : ""));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket local = server.accept();
                    Socket remote;
                    try {
                        // A null transport falls back to the runtime's plain default socket
                        // factory.
                        remote = (transport != null ? transport : javax.net.SocketFactory.getDefault())
                                .createSocket(host, remotePort);
                    } catch (IOException e) {
                        // the server is not reached: this client is closed, the next ones are accepted
                        local.close();
                        continue;
                    }
                    // One thread per direction; each closes its output when its input reaches end
                    // of stream.
                    pump(local.getInputStream(), remote.getOutputStream());
                    pump(remote.getInputStream(), local.getOutputStream());
                }
            } catch (IOException e) {
                // listener closed
            }
        });
        // Daemon threads do not keep the runtime alive at exit.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void pump(final InputStream in, final OutputStream out) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                // Closing the output passes the end of stream on to the other side.
                out.close();
            } catch (IOException e) {
                // connection closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
