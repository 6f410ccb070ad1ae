package com.melbevan.otx.services.http;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The answer to an HTTP request: status code, headers and the content, which stays open until
 * the response is closed.
 */
public class HttpResponse implements Closeable {

    private final int statusCode;

    private final Map<String, String> responseHeaders;

    private final InputStream responseContent;

    public HttpResponse(int statusCode, Map<String, String> responseHeaders, InputStream responseContent) {
        this.statusCode = statusCode;
        this.responseHeaders = responseHeaders;
        this.responseContent = responseContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public InputStream getResponseContent() {
        return responseContent;
    }

    /**
     * Closes the content. The callers close responses in try-with-resources blocks that handle
     * only the request's failures, so a content that fails to close is not reported.
     */
    @Override
    public void close() {
        IOUtils.closeQuietly(responseContent);
    }
}
