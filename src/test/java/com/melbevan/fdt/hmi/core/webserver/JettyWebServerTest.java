/*
 * Starts the server from FDTWebServerFactory once for the class and stops it after all tests. The
 * test fetches a page over HTTP from the URI that Installation builds for the local server and
 * checks its status and content type. It compares the body byte for byte with the same file read
 * from the test class path, then expects 404 for a name with no file.
 */
package com.melbevan.fdt.hmi.core.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local web server serves the web applications' pages from /webcontent.
 */
public class JettyWebServerTest {

    private static FDTWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        CorePlatform.start();
        server = FDTWebServerFactory.getWebServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void servesPageFromWebContentAndRefusesMissingOne() throws Exception {
        assertTrue(server.isServerStarted());

        HttpURLConnection page = open("apps/otx/otx.html");
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        byte[] expected;
        // The expected bytes come from the class path copy under /webcontent, so the body is
        // compared with the file itself, not with text written in the test.
        try (InputStream in = getClass().getResourceAsStream("/webcontent/apps/otx/otx.html")) {
            expected = IOUtils.toByteArray(in);
        }
        try (InputStream in = page.getInputStream()) {
            assertArrayEquals(expected, IOUtils.toByteArray(in));
        }

        assertEquals(404, open("apps/otx/missing.html").getResponseCode());
    }

    /**
     * openConnection does not connect; the caller's first getResponseCode or getInputStream sends
     * the request.
     */
    private static HttpURLConnection open(String file) throws Exception {
        URL url = Installation.getLocalServerWebAppsUri(file).toURL();
        return (HttpURLConnection) url.openConnection();
    }
}
