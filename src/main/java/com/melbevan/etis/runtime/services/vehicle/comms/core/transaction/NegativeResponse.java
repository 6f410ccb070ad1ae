package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;

/**
 * A negative response (0x7F) of an ECU: the rejected service and the negative response code.
 */
public class NegativeResponse implements Response {

    private final int serviceId;
    private final int code;

    public NegativeResponse(final int serviceId, final int code) {
        this.serviceId = serviceId;
        this.code = code;
    }

    /**
     * @return the negative response code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the negative response as an exception to throw
     */
    public DiagnosticProtocolException getEquivalentException() {
        return new DiagnosticProtocolException(code, String.format("Negative response 0x%02X to service 0x%02X", code, serviceId));
    }
}
