package com.melbevan.fdt.hmi.core.webserver;

import java.io.IOException;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for Jetty.
 *
 */
public class JettyUtils {

    private static final Logger LOG = LoggerFactory.getLogger(JettyUtils.class);

    /**
     * The method used to start the server on a range of ports.
     */
    public static int startServer(Server server, int startPort,
            int endPort) throws Exception {
        // endPort is exclusive, so ports startPort to endPort - 1 are tried in order. Only an
        // IOException moves on to the next port; any other exception propagates at once.
        for (int port = startPort; port < endPort; port++) {
            try {
                return startServer(server, port);
            } catch (IOException e) {
                LOG.warn("Failed to run HMI Jetty server on port {}", port, e);
            }
        }
        // Every port in the range failed, or the range was empty. Port 0 lets the OS pick any free
        // port, and a failure here propagates.
        return startServer(server, 0);
    }

    /**
     * The method used to start the server on a port.
     * @return the local port the server is running on.
     */
    private static int startServer(Server server, int port) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.setConnectors(new Connector[]{connector});
        server.start();
        server.setStopAtShutdown(true);
        LOG.info("HMI Jetty server running on port {}", connector.getLocalPort());
        // Returns the actually bound port rather than the requested one, which differs when port
        // is 0.
        return connector.getLocalPort();
    }
}
