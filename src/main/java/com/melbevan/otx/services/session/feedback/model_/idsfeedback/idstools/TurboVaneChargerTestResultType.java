/*
 * Records the turbo vane measurement as primitives plus a verdict: a DTC flag, four long time
 * stamps, and a PASS or FAIL. The primitives default to false and 0, so an unset time stamp cannot
 * be told apart from one that was set to 0; only the result can be null.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * The measurement of the turbo variable vane test in the session feedback: whether a DTC was present,
 * the time stamps of the IO control start, peak position, decrement and failure, and pass or fail.
 */
public class TurboVaneChargerTestResultType implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean turboVaneDTCPresent;
    /**
     * Time stamps are plain longs; no unit or epoch is fixed by this class.
     */
    private long ioControlStartTime;
    private long decrementTimestamp;
    private long peakPositionTimestamp;
    private long failureTimestamp;
    private SuccessType result;

    public boolean isTurboVaneDTCPresent() {
        return turboVaneDTCPresent;
    }

    public void setTurboVaneDTCPresent(boolean turboVaneDTCPresent) {
        this.turboVaneDTCPresent = turboVaneDTCPresent;
    }

    /**
     * The accessors spell IO in capitals while the field uses io, so bean tools name the property
     * IOControlStartTime, after the accessor rather than the field.
     */
    public long getIOControlStartTime() {
        return ioControlStartTime;
    }

    public void setIOControlStartTime(long ioControlStartTime) {
        this.ioControlStartTime = ioControlStartTime;
    }

    public long getDecrementTimestamp() {
        return decrementTimestamp;
    }

    public void setDecrementTimestamp(long decrementTimestamp) {
        this.decrementTimestamp = decrementTimestamp;
    }

    public long getPeakPositionTimestamp() {
        return peakPositionTimestamp;
    }

    public void setPeakPositionTimestamp(long peakPositionTimestamp) {
        this.peakPositionTimestamp = peakPositionTimestamp;
    }

    public long getFailureTimestamp() {
        return failureTimestamp;
    }

    public void setFailureTimestamp(long failureTimestamp) {
        this.failureTimestamp = failureTimestamp;
    }

    public SuccessType getResult() {
        return result;
    }

    public void setResult(SuccessType result) {
        this.result = result;
    }
}
