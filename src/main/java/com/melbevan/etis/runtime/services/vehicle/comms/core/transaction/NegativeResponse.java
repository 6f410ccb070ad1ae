package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;

/**
 * A negative response (0x7F) of an ECU: the rejected service and the negative response code.
 */
public class NegativeResponse implements Response {

    private static final int RESPONSE_PENDING = 0x78;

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

    /**
     * @return the negative response as sent: 7F, the rejected service, the code
     */
    public ByteCollection getRawData() {
        return ByteCollection.createWrap(new byte[] {0x7F, (byte) serviceId, (byte) code});
    }

    /**
     * @return the negative response code as the response carries it
     */
    public Byte getData() throws DataDecodingException {
        return (byte) code;
    }

    /** @return whether the ECU only asks for more time (0x78, response pending) */
    public boolean isResponsePending() {
        return code == RESPONSE_PENDING;
    }
}
