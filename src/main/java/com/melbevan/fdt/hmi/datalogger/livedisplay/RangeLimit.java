package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

/**
 * The Class RangeLimit.
 */
public class RangeLimit {

    /** The Range Limits Type */
    private RangeLimitsType rangeType;

    /** The Signal mnemonic */
    private String mnemonic;

    /**
     * Constructor
     *
     * @param rangeType The Range limits type
     * @param mnemonic The Signal mnemonic
     */
    public RangeLimit(final RangeLimitsType rangeType, final String mnemonic) {
        // Both values are stored as given, with no null check. The setters can change either one
        // later, so every holder of this instance sees the change.
        this.rangeType = rangeType;
        this.mnemonic = mnemonic;
    }

    /**
     * Gets the Range limits type
     *
     * @return the Range limits type
     */
    public RangeLimitsType getRangeType() {
        // Null if the constructor or setter received null.
        return rangeType;
    }

    /**
     * Sets the Range limits type
     *
     * @param rangeType the new Range limits type
     */
    public void setRangeType(final RangeLimitsType rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * Gets the Signal mnemonic
     *
     * @return the Signal mnemonic
     */
    public String getMnemonic() {
        return mnemonic;
    }

    /**
     * Sets the Signal mnemonic
     *
     * @param mnemonic the new Signal mnemonic
     */
    public void setMnemonic(final String mnemonic) {
        this.mnemonic = mnemonic;
    }

}
