package com.melbevan.otx.services.rest.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.apache.commons.io.IOUtils;

/**
 * Client of a back-end web service: posts JSON and gets content below the base address of the service.
 */
public class RestClient {

    private static final int TIMEOUT_MS = 10000;

    private final ObjectMapper mapper = new ObjectMapper();
    private final String location;

    /**
     * @param location the base address of the service, e.g. the dealer back end's FORD_FDSP_LOCATION
     */
    public RestClient(String location) {
        this.location = location;
    }

    /**
     * Posts the body as JSON to the path below the base address.
     *
     * @throws IOException when the service cannot be reached or does not answer 2xx
     */
    public void post(String path, Object body) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            mapper.writeValue(out, body);
        }
        check(connection);
        connection.disconnect();
    }

    /**
     * @return the content at the path below the base address
     * @throws IOException when the service cannot be reached or does not answer 2xx
     */
    public byte[] get(String path) throws IOException {
        HttpURLConnection connection = open(path);
        check(connection);
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    /**
     * Puts the bytes as the content at the path below the base address, replacing what was there.
     *
     * @throws IOException when the service cannot be reached or does not answer 2xx
     */
    public void put(String path, byte[] content) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content);
        }
        check(connection);
        connection.disconnect();
    }

    /**
     * Deletes the content at the path below the base address.
     *
     * @throws IOException when the service cannot be reached or does not answer 2xx
     */
    public void delete(String path) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("DELETE");
        check(connection);
        connection.disconnect();
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static void check(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException(connection.getURL() + " answered " + code);
        }
    }
}
