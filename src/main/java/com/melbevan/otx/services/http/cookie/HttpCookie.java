/*
 * Holds one cookie's name and value exactly as given, fixed at construction and returned
 * unchanged.
 */
package com.melbevan.otx.services.http.cookie;

/**
 * A cookie of an HTTP session.
 */
public class HttpCookie {

    private final String name;
    private final String value;

    public HttpCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
