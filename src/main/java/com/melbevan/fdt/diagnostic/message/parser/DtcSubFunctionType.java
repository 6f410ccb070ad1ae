/*
 * Sub-function bytes that follow the DTC service id in a request; NONE's negative value is a
 * marker that createReadDtcRequest never appends.
 */
package com.melbevan.fdt.diagnostic.message.parser;

public enum DtcSubFunctionType {
    NONE(-0x01),
    DTC_BY_STATUS_MASK(0x02),
    DTC_SNAPSHOT_RECORD_BY_DTC_NUMBER(0x04);

    private final int subServiceIdentifier;

    DtcSubFunctionType(int subServiceIdentifier) {
        this.subServiceIdentifier = subServiceIdentifier;
    }

    public int getSubServiceIdentifier() {
        return subServiceIdentifier;
    }
}
