package com.melbevan.otx.services.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An HTTP GET request.
 */
public class HttpGet extends HttpRequest {

    /**
     * @throws URISyntaxException when the address is no valid URI
     */
    public HttpGet(String uri) throws URISyntaxException {
        super("GET", new URI(uri).toString());
    }
}
