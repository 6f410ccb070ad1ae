package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;

/**
 * Holds the last negative response code any service of the processor received.
 */
public class ServiceProcessorHelper {

    private volatile NegativeResponseCode lastNRC;

    public NegativeResponseCode getLastNRC() {
        return lastNRC;
    }

    public void setLastNRC(NegativeResponseCode lastNRC) {
        this.lastNRC = lastNRC;
    }

    /** Whether the last negative response asked to wait: "request correctly received, response pending". */
    public boolean isPendingResponseDetected() {
        return lastNRC == NegativeResponseCode.requestCorrectlyReceivedResponsePending;
    }
}
