/*
 * Serves web-app pages from a local Jetty server. start() looks up the resource service, builds a
 * Server with a single WebContentHandler and starts it through JettyUtils.startServer on the
 * configured port. stop() stops the server and drops it. The started and stopped flags are read
 * and written only inside methods synchronized on this instance. The handler answers each request
 * by streaming the resource found at the request path.
 */
package com.melbevan.fdt.hmi.core.webserver;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local web server on Jetty. It serves the web applications' pages (the /webcontent resources)
 * through the {@link WebAppResourceService}, on the port named by HMI_WEBAPPS_PORT; when that port
 * is taken the next free one is used and HMI_WEBAPPS_PORT is updated to it.
 */
public class JettyWebServer implements FDTWebServer {

    private static final Logger LOG = LoggerFactory.getLogger(JettyWebServer.class);

    /** How many ports from the configured one are tried before any free port is taken. */
    private static final int PORT_RANGE = 10;

    private Server server;
    private boolean started = false;
    private boolean stopped = false;

    @Override
    public synchronized void start() throws Exception {
        // A second start while running returns at once, so no second Server is built. After stop()
        // the flag is false again, and a fresh Server is created.
        if (started) {
            return;
        }
        final WebAppResourceService resourceService = ServiceManagerFactory.getInstance().getServiceManager()
                .getService(WebAppResourceService.class);
        server = new Server();
        server.setHandler(new WebContentHandler(resourceService));
        int port = FdtConfiguration.getWebappsPort();
        // The window ends at port + PORT_RANGE, so a configured 8080 passes 8080 and 8090. The
        // returned value is the port actually in use.
        int localPort = JettyUtils.startServer(server, port, port + PORT_RANGE);
        // The property is written back only when the port differs: configured 8080 but bound 8081
        // stores "8081".
        if (localPort != port) {
            SystemProperties.setProperty(SystemPropertyType.HMI_WEBAPPS_PORT, String.valueOf(localPort));
        }
        started = true;
        stopped = false;
    }

    @Override
    public synchronized void stop() throws Exception {
        // A stop without an earlier start is allowed. Before any start or stop, both
        // isServerStarted and isServerStopped report false.
        if (server != null) {
            server.stop();
            server = null;
        }
        started = false;
        stopped = true;
    }

    @Override
    public synchronized boolean isServerStarted() {
        return started;
    }

    @Override
    public synchronized boolean isServerStopped() {
        return stopped;
    }

    /**
     * Answers GET requests with the resource at the request path, or 404 when there is none.
     */
    private static final class WebContentHandler extends AbstractHandler {

        private final WebAppResourceService resourceService;
        private final MimeTypes mimeTypes = new MimeTypes();

        WebContentHandler(WebAppResourceService resourceService) {
            this.resourceService = resourceService;
        }

        @Override
        public void handle(String target, Request baseRequest, HttpServletRequest request,
                HttpServletResponse response) throws IOException {
            // Set before the lookup, so Jetty treats both the 404 path and the content path as
            // answered.
            baseRequest.setHandled(true);
            String path = target;
            // try-with-resources skips close() on a null resource, so the null check inside is
            // reached without an exception.
            try (InputStream in = resourceService.getContentAsStream(path)) {
                if (in == null) {
                    LOG.debug("No web content at {}", path);
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                // Only the path's extension is used; an unknown extension leaves the content type
                // unset.
                String mimeType = mimeTypes.getMimeByExtension(path);
                if (mimeType != null) {
                    response.setContentType(mimeType);
                }
                response.setHeader("Cache-Control", "no-cache");
                OutputStream out = response.getOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // The read count can be smaller than the buffer, so only the first count bytes are
                // written each round, until read returns -1.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
    }
}
