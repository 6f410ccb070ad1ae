/*
 * Sends an HttpRequest through the JDK's HttpURLConnection and wraps the status, headers and
 * response stream in an HttpResponse. For an HttpPost, its parameters are URL-encoded onto the
 * query string, its headers are set and its body is written as the request content. Other requests
 * only get their method and redirect rule. When authenticated, the token service's token goes in a
 * bearer Authorization header, and any IOException is rethrown as HttpServiceException.
 */
package com.melbevan.otx.services.http;

import com.melbevan.otx.services.http.client.methods.HttpPost;
import com.melbevan.otx.services.http.client.methods.HttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;
import com.melbevan.otx.services.token.management.TokenManagementService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link HttpService}, on the JDK's HTTP client. Response headers are looked up
 * without regard to case; an authenticated request carries the token of the signed-in user as a
 * bearer token.
 */
public class DefaultHttpService implements HttpService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultHttpService.class);

    /**
     * Asked for a token only when a request is authenticated.
     */
    private final TokenManagementService tokenManagementService;

    public DefaultHttpService(TokenManagementService tokenManagementService) {
        this.tokenManagementService = tokenManagementService;
    }

    @Override
    public HttpResponse makeHttpRequest(HttpRequest request, boolean authenticated, boolean followRedirects)
            throws HttpServiceException {
        try {
            String uri = request.getUri();
            HttpPost post = request instanceof HttpPost ? (HttpPost) request : null;
            if (post != null && post.getParameters() != null && !post.getParameters().isEmpty()) {
                StringBuilder query = new StringBuilder(uri.contains("?") ? "&" : "?");
                for (Map.Entry<String, Object> parameter : post.getParameters().entrySet()) {
                    // The length check keeps the first parameter from getting a second separator
                    // right after the leading "?" or "&". String.valueOf turns a null value into
                    // "null".
                    query.append(query.length() > 1 ? "&" : "").append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
                }
                uri += query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setInstanceFollowRedirects(followRedirects);
            // An authenticated request whose token is null goes out without an Authorization
            // header.
            String token = authenticated ? tokenManagementService.getAuthorizationToken() : null;
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (post != null) {
                if (post.getHeaders() != null) {
                    // These are set after Authorization, so a POST header of that name replaces
                    // the bearer token.
                    post.getHeaders().forEach(connection::setRequestProperty);
                }
                if (post.getBody() != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        // The text is encoded as UTF-8 by StringRequestBody.
                        out.write(post.getBody().getBytes());
                    }
                }
            }
            // The request is sent here, and its status is read before any header or stream is
            // touched.
            int status = connection.getResponseCode();
            // Lets callers read a header such as "content-type" regardless of how the server cased
            // it.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped.
                if (header.getKey() != null) {
                    // Only the first value of each header is kept.
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // getInputStream throws for error statuses, so codes of 400 and above are read from
            // the error stream instead.
            InputStream content = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            LOG.debug("{} {} answered {}", request.getMethod(), uri, status);
            // The error stream can be null, so an empty stream stands in and callers never get a
            // null content.
            return new HttpResponse(status, headers, content == null ? new ByteArrayInputStream(new byte[0]) : content);
        } catch (IOException e) {
            // The message gives the address without the added POST parameters.
            throw new HttpServiceException("Request to " + request.getUri() + " failed", e);
        }
    }
}
