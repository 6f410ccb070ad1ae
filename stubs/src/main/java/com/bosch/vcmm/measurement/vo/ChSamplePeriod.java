/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

import java.math.BigInteger;

/**
 * The sampling of a channel: its mode (1 average, 2 min/max, 3 raw) and period in picoseconds.
 */
public class ChSamplePeriod {

    private long uiMode;

    private BigInteger uiSamplePeriodPs;

    public long getUiMode() {
        return uiMode;
    }

    public void setUiMode(long uiMode) {
        this.uiMode = uiMode;
    }

    public BigInteger getUiSamplePeriod_pS() {
        return uiSamplePeriodPs;
    }

    public void setUiSamplePeriod_pS(BigInteger uiSamplePeriodPs) {
        this.uiSamplePeriodPs = uiSamplePeriodPs;
    }
}
