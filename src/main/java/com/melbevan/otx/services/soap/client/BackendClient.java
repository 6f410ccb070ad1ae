/*
 * Sends JSON requests over HttpURLConnection to paths under the back-end base URL, which it reads
 * from the system properties on each call. The shared Jackson mapper writes request bodies as JSON
 * and reads answers into the caller's type. The private open method builds each connection with
 * the base, the HTTP method and the timeouts. Every I/O failure, including a missing base URL,
 * reaches the caller as a ClientException carrying the path.
 */
package com.melbevan.otx.services.soap.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Exchanges JSON with the dealer back-end services at the FORD_FDSP_LOCATION setting.
 */
public class BackendClient {

    /**
     * Ten seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Unknown JSON fields in answers are ignored rather than failing, so extra fields from the
     * service do not break reading.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public <T> T get(String path, TypeReference<T> type) throws ClientException {
        try {
            HttpURLConnection connection = open(path, "GET");
            // For an HTTP error status, getInputStream throws an IOException, which surfaces as
            // the ClientException below.
            try (InputStream in = connection.getInputStream()) {
                return mapper.readValue(in, type);
            }
        } catch (IOException e) {
            throw new ClientException("Request to " + path + " failed", e);
        }
    }

    public void post(String path, Object body) throws ClientException {
        try {
            HttpURLConnection connection = open(path, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                mapper.writeValue(out, body);
            }
            // Reading the status code completes the exchange; the answer body itself is never
            // read.
            int status = connection.getResponseCode();
            connection.disconnect();
            // Any status of 300 or more counts as failure: for example, 204 passes and 404 throws.
            if (status >= 300) {
                throw new ClientException("Request to " + path + " answered " + status);
            }
        } catch (IOException e) {
            throw new ClientException("Request to " + path + " failed", e);
        }
    }

    /**
     * Posts the body as JSON and reads the service's JSON answer.
     */
    public <T> T post(String path, Object body, Class<T> answerType) throws ClientException {
        try {
            HttpURLConnection connection = open(path, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                mapper.writeValue(out, body);
            }
            try (InputStream in = connection.getInputStream()) {
                return mapper.readValue(in, answerType);
            }
        } catch (IOException e) {
            throw new ClientException("Request to " + path + " failed", e);
        }
    }

    private static HttpURLConnection open(String path, String method) throws IOException {
        // The base is read anew on every request, so a changed setting applies from the next call
        // on.
        String base = SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION);
        if (base == null) {
            throw new IOException("No FORD_FDSP_LOCATION set");
        }
        // The path is appended to the base as plain text, so it must begin with its own slash, as
        // in base plus /errorreport.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
