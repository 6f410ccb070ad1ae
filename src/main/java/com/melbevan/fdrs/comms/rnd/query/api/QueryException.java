package com.melbevan.fdrs.comms.rnd.query.api;

/**
 * Thrown when a query of a diagnostic database fails.
 */
public class QueryException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryException(final String message) {
        super(message);
    }

    public QueryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
