/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * A probe plugged into the measurement module: its id, state and the channel it sits on.
 */
public class MmApiProbeItem {

    private final int probeID;

    private final long probeState;

    private final int channelID;

    public MmApiProbeItem(int probeID, long probeState, int channelID) {
        this.probeID = probeID;
        this.probeState = probeState;
        this.channelID = channelID;
    }

    public int getProbeID() {
        return probeID;
    }

    public long getProbeState() {
        return probeState;
    }

    public int getChannelID() {
        return channelID;
    }
}
