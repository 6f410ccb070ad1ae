/*
 * STAND-IN for the dealer back-end servers the program reaches through the FORD_FDSP_LOCATION
 * setting (vehicle model by VIN, vehicle templates, session history, announcements ...). The real
 * servers can't be had, so this plain local HTTP server answers from a JSON data file written by a
 * tester (see stubs/server-data/example-backend.json): each top-level key is a request path, its
 * value the JSON answered to GET at that path (404 when absent). A POST appends its JSON body to the
 * array at its path, so what the program stores can be read back while the server runs. A PUT keeps
 * its body as the file at its path (auxiliary data such as battery health results), answered as is
 * to GET, as is a text value of the data file (a web page when it starts with "<"); a DELETE removes what is at its path. A POST to
 * .../cdfdiag/clutch-diagnosis stands in for the clutch diagnosis service: it takes the DID data
 * the tool sends ("didValue" hex, past a 7-byte header when "headerIncluded"), 2000 or 3000 bytes,
 * as five equal blocks of samples of the clutches B to F, and judges a clutch failed when the mean
 * of its block's bytes is 0x80 or above; other data is refused with 400. Requests under
 * /rd/commands go to the remote-diagnostics gateway stand-in, RemoteDiagGateway. Every
 * result the program shows is computed by the program's own code from these answers.
 * Start: java simulation.server.BackendServer <port> <data file>, then set FORD_FDSP_LOCATION to
 * http://localhost:<port>.
 */
package simulation.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.bind.DatatypeConverter;

/**
 * A local HTTP server answering GET and POST from the data file.
 */
public class BackendServer {

    private static final String CLUTCH_DIAGNOSIS = "/cdfdiag/clutch-diagnosis";

    /** The clutches judged, in the order of their blocks in the data. */
    private static final String CLUTCHES = "BCDEF";

    private final ObjectMapper mapper = new ObjectMapper();

    private final ObjectNode data;

    private final RemoteDiagGateway remoteDiag = new RemoteDiagGateway();

    private final HttpServer server;

    /** Serves the data file on the port of this machine; port 0 takes a free one. */
    public BackendServer(File dataFile, int port) throws IOException {
        data = (ObjectNode) mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(new File(args[1]), Integer.parseInt(args[0]));
        backend.start();
        System.out.println("Back-end stand-in at " + backend.getLocation());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the FORD_FDSP_LOCATION setting. */
    public String getLocation() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * @return the clutches judged failed as JSON, or null when the data is not 2000 or 3000 bytes of hex
     */
    private byte[] diagnoseClutches(JsonNode request) throws IOException {
        String hex = request.path("didValue").asText();
        if (!hex.matches("([0-9A-Fa-f]{2})+")) {
            return null;
        }
        byte[] data = DatatypeConverter.parseHexBinary(hex);
        int offset = request.path("headerIncluded").asBoolean() ? 7 : 0;
        int length = data.length - offset;
        if (length != 2000 && length != 3000) {
            return null;
        }
        int block = length / CLUTCHES.length();
        ObjectNode answer = mapper.createObjectNode();
        for (int clutch = 0; clutch < CLUTCHES.length(); clutch++) {
            long sum = 0;
            for (int i = 0; i < block; i++) {
                sum += data[offset + clutch * block + i] & 0xFF;
            }
            answer.put("trans" + CLUTCHES.charAt(clutch) + "ClutchFailed", sum >= 0x80L * block);
        }
        return mapper.writeValueAsBytes(answer);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        byte[] remoteDiagAnswer = path.equals(RemoteDiagGateway.PATH) || path.startsWith(RemoteDiagGateway.PATH + "/")
                ? remoteDiag.handle(exchange.getRequestMethod(), path, IOUtils.toByteArray(exchange.getRequestBody()))
                : null;
        if (remoteDiagAnswer != null) {
            answer = remoteDiagAnswer;
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            data.put(path, IOUtils.toByteArray(exchange.getRequestBody()));
            answer = "{}".getBytes("UTF-8");
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            status = data.remove(path) != null ? 200 : 404;
            answer = "{}".getBytes("UTF-8");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(CLUTCH_DIAGNOSIS)) {
            answer = diagnoseClutches(mapper.readTree(exchange.getRequestBody()));
            status = answer == null ? 400 : 200;
            answer = answer == null ? "{\"error\":\"no clutch data\"}".getBytes("UTF-8") : answer;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode body = mapper.readTree(exchange.getRequestBody());
            JsonNode stored = data.get(path);
            ArrayNode list = stored instanceof ArrayNode ? (ArrayNode) stored : data.putArray(path);
            list.add(body);
            answer = "{}".getBytes("UTF-8");
        } else if (data.has(path) && data.get(path).isBinary()) {
            answer = data.get(path).binaryValue();
        } else if (data.has(path) && data.get(path).isTextual()) {
            answer = data.get(path).textValue().getBytes("UTF-8");
        } else if (data.has(path)) {
            answer = mapper.writeValueAsBytes(data.get(path));
        } else {
            status = 404;
            answer = ("{\"error\":\"nothing at " + path + "\"}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", answer.length > 0 && answer[0] == '<' ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
