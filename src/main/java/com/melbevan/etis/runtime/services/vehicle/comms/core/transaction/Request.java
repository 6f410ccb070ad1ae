package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

/**
 * One diagnostic request as sent to the ECU: the service id first, then its parameters.
 */
public class Request {

    private final byte[] bytes;

    public Request(final byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
