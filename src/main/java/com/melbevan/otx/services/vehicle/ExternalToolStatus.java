package com.melbevan.otx.services.vehicle;

/**
 * How an attempt to start an external diagnostic program went.
 */
public class ExternalToolStatus {

    private final boolean errorState;

    private final String message;

    public ExternalToolStatus(boolean errorState, String message) {
        this.errorState = errorState;
        this.message = message;
    }

    /** True when the program could not be started. */
    public boolean isErrorState() {
        return errorState;
    }

    public String getMessage() {
        return message;
    }
}
