/*
 * Names the four probe states the measurement API reports, each carrying its raw numeric value and
 * a display string.
 */
package com.melbevan.fdt.services.deviceselection.vcmm;

/**
 * Enumeration of all possible Probe State definitions
 */
public enum ProbeState {

    /**
     * The values are distinct single bits, but MmProbeItem.getProbeState matches a raw value only
     * by exact equality, so a combined value such as 6 maps to null rather than to two states.
     */
    PRB_ST_DISCONNECTED(1),
    PRB_ST_CONNECTED(2),
    PRB_ST_JAWS_OPEN(4),
    PRB_ST_JAWS_CLOSED(8);

    /**
     * Value representing the actual probe state returned by API.
     */
    private final long state;

    private ProbeState(final long state) {
        this.state = state;
    }

    public long getState() {
        return state;
    }

    /**
     * @return The probe name to display.
     */
    @Override
    public String toString() {
        String stateName = null;
        switch (this) {
            case PRB_ST_DISCONNECTED:
                stateName = "Probe State Disconnected";
                break;
            case PRB_ST_CONNECTED:
                stateName = "Probe State Connected";
                break;
            case PRB_ST_JAWS_OPEN:
                stateName = "Probe State Jaws Open";
                break;
            case PRB_ST_JAWS_CLOSED:
                stateName = "Probe State Jaws Closed";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return stateName;
    }
}
