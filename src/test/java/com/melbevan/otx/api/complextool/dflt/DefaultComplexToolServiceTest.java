/*
 * Runs an in-process JDK HTTP server on a free loopback port, points the back-end location
 * property at it, and sends one diagnostic command through DefaultComplexToolService. The server
 * is stopped in finally, before the assertion, which parses the first captured body as JSON and
 * checks that its vin field equals the vehicle identifier passed to sendDiagCommands.
 */
package com.melbevan.otx.api.complextool.dflt;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The remote diagnostics requests the complex tool service posts to the back end.
 */
public class DefaultComplexToolServiceTest {

    @Test
    public void theBatchOfCommandsNamesItsVehicle() throws Exception {
        List<byte[]> posted = new ArrayList<>();
        // Port 0 lets the system choose a free port; the actual port is read back for the location
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rd/commands", exchange -> {
            posted.add(exchange.getRequestBody().readAllBytes());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // A JVM-wide property, set before the service is constructed and used.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(),
                "http://localhost:" + server.getAddress().getPort());
        try {
            new DefaultComplexToolService(null).sendDiagCommands(
                    Collections.singletonList(new DiagCommand("7E0", "22F190", "1")), "1FMXU2LA0PKA00001");
        } finally {
            server.stop(0);
        }

        // posted.get(0) throws if nothing reached the context path; path returns a missing node
        // instead of null, so an absent vin compares as an empty string rather than throwing.
        assertEquals("1FMXU2LA0PKA00001", new ObjectMapper().readTree(posted.get(0)).path("vin").asText());
    }
}
