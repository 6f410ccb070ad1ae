package com.melbevan.fdt.services.deviceselection.vcmm;

import com.bosch.vcmm.measurement.vo.MmApiProbeItem;

/**
 * Encapsulate the probe state from API.
 */
public class MmProbeItem {

    /**
     * Probe ID as enumeration for easy reference
     */
    private ProbeId probeID;

    /**
     * Probe state
     */
    private ProbeState probeState;

    /**
     * Channel the probe is connected to.
     */
    private int channelID;

    /**
     * Constructor for MmProbeItem converting fields from MmApiProbeItem to enumeration.
     * 
     * @param probe
     */
    public MmProbeItem(MmApiProbeItem probe) {
        // Unknown API values become null rather than failing, so getProbeID and getProbeState may
        // return null.
        this.setProbeID(getProbeValue(probe.getProbeID()));
        this.setProbeState(getProbeState(probe.getProbeState()));
        this.setChannelID(probe.getChannelID());
    }

    /**
     * @return The probe ID for a connected probe.
     */
    public ProbeId getProbeID() {
        return probeID;
    }

    /**
     * @param probeID
     *            Set the probe ID for a connected probe.
     */
    public void setProbeID(ProbeId probeID) {
        this.probeID = probeID;
    }

    /**
     * @return The probe State for a connected probe.
     */
    public ProbeState getProbeState() {
        return probeState;
    }

    /**
     * @param probeState
     *            Set the probe state for a connected probe.
     */
    public void setProbeState(ProbeState probeState) {
        this.probeState = probeState;
    }

    /**
     * @return The channel number for a connected probe.
     */
    public int getChannelID() {
        return channelID;
    }

    /**
     * @param channelID
     *            Set the channel number for a connected probe.
     */
    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    /**
     * Convert the probe ID to enumeration.
     * 
     * @param probeID
     * @return The enumeration of the probe ID.
     */
    public static ProbeId getProbeValue(final int probeID) {
        // Linear search that stops at the first match; an ID with no constant, e.g. 20, yields
        // null.
        ProbeId id = null;

        for (final ProbeId probe : ProbeId.values()) {
            if (probe.getProbeId() == probeID) {
                id = probe;
                break;
            }
        }
        return id;
    }

    /**
     * Convert the probe state to enumeration.
     * 
     * @param probeState
     * @return The enumeration of the probe state.
     */
    public ProbeState getProbeState(final long probeState) {
        // Only exact matches count: a value such as 6 equals no constant and yields null.
        ProbeState state = null;

        for (final ProbeState probe : ProbeState.values()) {
            if (probe.getState() == probeState) {
                state = probe;
                break;
            }
        }
        return state;
    }
}
