/*
 * Command that holds one request and its two flags and, when executed, passes them unchanged to
 * the HttpService receiver. The returned response keeps its content open, so whoever runs the
 * command must close it. HttpServiceException from the receiver propagates unchanged.
 */
package com.melbevan.otx.services.http.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.http.HttpResponse;
import com.melbevan.otx.services.http.HttpService;
import com.melbevan.otx.services.http.client.methods.HttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;

/**
 * Makes an HTTP request; the caller closes the response.
 */
public class MakeHttpRequest extends AbstractCommand<HttpService, HttpResponse, HttpServiceException> {

    private final HttpRequest request;

    /**
     * Whether the signed-in user's token is sent as a bearer token.
     */
    private final boolean authenticated;

    /**
     * When false, a redirect comes back as the response itself.
     */
    private final boolean followRedirects;

    public MakeHttpRequest(HttpRequest request, boolean authenticated, boolean followRedirects) {
        this.request = request;
        this.authenticated = authenticated;
        this.followRedirects = followRedirects;
    }

    @Override
    public HttpResponse execute(HttpService receiver) throws HttpServiceException {
        return receiver.makeHttpRequest(request, authenticated, followRedirects);
    }
}
