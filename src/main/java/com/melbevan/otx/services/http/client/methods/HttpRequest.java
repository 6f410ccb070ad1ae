package com.melbevan.otx.services.http.client.methods;

/**
 * An HTTP request the HTTP service makes: its method and address.
 */
public abstract class HttpRequest {

    private final String method;

    private final String uri;

    protected HttpRequest(String method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }
}
