package com.melbevan.otx.services.http;

import com.melbevan.otx.services.http.client.methods.HttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;

/**
 * Makes the program's HTTP requests: the receiver of {@link com.melbevan.otx.services.http.commands.MakeHttpRequest}.
 */
public interface HttpService {

    /**
     * @param authenticated whether the signed-in user's token goes with the request
     * @param followRedirects whether redirects are followed rather than returned
     */
    HttpResponse makeHttpRequest(HttpRequest request, boolean authenticated, boolean followRedirects) throws HttpServiceException;
}
