package com.melbevan.otx.services.system;

/**
 * The result of a client update check: whether an update exists and, once downloaded, where.
 */
public class ClientUpdate {

    /** NONE: no update; AVAILABLE: one can be downloaded; READY: downloaded to {@link #getUri()}. */
    public enum Status {
        NONE,
        AVAILABLE,
        READY
    }

    private final Status status;
    private final String uri;

    public ClientUpdate(Status status, String uri) {
        this.status = status;
        this.uri = uri;
    }

    public Status getStatus() {
        return status;
    }

    public String getUri() {
        return uri;
    }
}
