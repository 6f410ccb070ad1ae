package com.melbevan.dsp.domain.vehicle.module.data;

/**
 * A module whose DID F810 disagrees with the DTC format it answered to UDS 0x19 0x01, and the
 * format used instead.
 */
public class DTCFormatMismatchInfo {

    private final int nodeAddress;

    private final String nodeValue;

    private final String dtcformatServiceValue;

    private final String overrideValue;

    public DTCFormatMismatchInfo(int nodeAddress, String nodeValue, String dtcformatServiceValue,
            String overrideValue) {
        this.nodeAddress = nodeAddress;
        this.nodeValue = nodeValue;
        this.dtcformatServiceValue = dtcformatServiceValue;
        this.overrideValue = overrideValue;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    /** The value of DID F810. */
    public String getNodeValue() {
        return nodeValue;
    }

    /** The format the module answered to 0x19 0x01. */
    public String getDtcformatServiceValue() {
        return dtcformatServiceValue;
    }

    public String getOverrideValue() {
        return overrideValue;
    }
}
