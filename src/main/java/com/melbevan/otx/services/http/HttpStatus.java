package com.melbevan.otx.services.http;

/**
 * HTTP status code classes.
 */
public final class HttpStatus {

    private HttpStatus() {
    }

    /** True for the 2xx codes. */
    public static boolean isSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
