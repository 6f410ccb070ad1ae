package com.melbevan.etis.runtime.services.vehicle.comms.core.exception;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;

/**
 * A negative response from an ECU, carrying its negative response code (NRC).
 */
public class DiagnosticProtocolException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public DiagnosticProtocolException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    /**
     * @return the negative response code
     */
    public int getCode() {
        return code;
    }
}
