package com.melbevan.fdt.application.core.dtc;

/**
 * The outcome of a failed request: the negative response code the module sent (0 when it sent
 * none) and the error that was raised.
 */
public class NRCodeOrError {

    private int negResCode;
    private Exception error;

    public int getNegResCode() {
        return negResCode;
    }

    public void setNegResCode(final int negResCode) {
        this.negResCode = negResCode;
    }

    public Exception getError() {
        return error;
    }

    public void setError(final Exception error) {
        this.error = error;
    }
}
