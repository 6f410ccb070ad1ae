/*
 * Wraps a module's negative answer as a checked comms exception that keeps the response code, so
 * callers can catch VehicleCommsException broadly or read the code to decide what to do.
 */
package com.melbevan.dsp.domain.vehicle.comms.exceptions;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;

/**
 * The module answered with a negative response (0x7F, service id, response code).
 */
public class NegativeResponseException extends VehicleCommsException {

    private static final long serialVersionUID = 1L;

    private final NegativeResponseCode negativeResponseCode;

    public NegativeResponseException(NegativeResponseCode negativeResponseCode, String message) {
        // The code's enum name is appended to the message, for example "Module 7E0 answered
        // service 27 negatively (securityAccessDenied)", so logs show it without calling the
        // getter.
        super(message + " (" + negativeResponseCode + ")");
        this.negativeResponseCode = negativeResponseCode;
    }

    public NegativeResponseCode getNegativeResponseCode() {
        return negativeResponseCode;
    }
}
