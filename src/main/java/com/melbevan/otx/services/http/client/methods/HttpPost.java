package com.melbevan.otx.services.http.client.methods;

import com.melbevan.otx.services.http.client.StringRequestBody;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * An HTTP POST request with its headers, its query parameters and its body.
 */
public class HttpPost extends HttpRequest {

    private final Map<String, String> headers;
    private final Map<String, Object> parameters;
    private final StringRequestBody body;

    /**
     * @throws URISyntaxException when the address is no valid URI
     */
    public HttpPost(String uri, Map<String, String> headers, Map<String, Object> parameters, StringRequestBody body)
            throws URISyntaxException {
        super("POST", new URI(uri).toString());
        this.headers = headers;
        this.parameters = parameters;
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public StringRequestBody getBody() {
        return body;
    }
}
