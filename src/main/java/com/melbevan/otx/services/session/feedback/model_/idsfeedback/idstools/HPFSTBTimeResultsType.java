/*
 * Holds one timed phase result as a measured time, a lower and an upper time bound and a pass or
 * fail outcome. Every field starts null and is filled only by its setter, and nothing here
 * compares timeMs against minTime or maxTime, so passFail is whatever the caller stores.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.math.BigInteger;

/**
 * Timing of a build-up or drop-down phase of the diesel high-pressure fuel test in the session feedback.
 */
public class HPFSTBTimeResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * BigInteger takes a whole number of any size with no overflow, and stays null until setTimeMs
     * is called.
     */
    private BigInteger timeMs;
    private BigInteger minTime;
    private BigInteger maxTime;
    private SuccessType passFail;

    public BigInteger getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(BigInteger timeMs) {
        this.timeMs = timeMs;
    }

    public BigInteger getMinTime() {
        return minTime;
    }

    public void setMinTime(BigInteger minTime) {
        this.minTime = minTime;
    }

    public BigInteger getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(BigInteger maxTime) {
        this.maxTime = maxTime;
    }

    public SuccessType getPassFail() {
        return passFail;
    }

    public void setPassFail(SuccessType passFail) {
        this.passFail = passFail;
    }
}
