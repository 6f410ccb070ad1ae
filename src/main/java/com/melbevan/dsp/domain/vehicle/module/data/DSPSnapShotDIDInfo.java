/*
 * Holds one DID of a DTC snapshot or freeze frame as values fixed at construction, while the
 * signal id can be set afterwards.
 */
package com.melbevan.dsp.domain.vehicle.module.data;

import com.melbevan.otx.services.user.config.SignalId;

/**
 * One DID of a DTC snapshot or freeze frame: its id, raw bytes, converted value, unit and name.
 */
public class DSPSnapShotDIDInfo {

    private final int didId;

    /**
     * The array is stored and returned as given without a copy, so changes made by the caller show
     * here.
     */
    private final byte[] rawData;

    /**
     * Value and unit are stored as passed in; nothing here derives them from rawData.
     */
    private final String convertedData;

    private final String unitString;

    private final String didName;

    /**
     * Null until setSignalId is called.
     */
    private SignalId signalId;

    public DSPSnapShotDIDInfo(int didId, byte[] rawData, String convertedData, String unitString, String didName) {
        this.didId = didId;
        this.rawData = rawData;
        this.convertedData = convertedData;
        this.unitString = unitString;
        this.didName = didName;
    }

    public int getDIDId() {
        return didId;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public String getConvertedData() {
        return convertedData;
    }

    public String getUnitString() {
        return unitString;
    }

    public String getDIDName() {
        return didName;
    }

    public SignalId getSignalId() {
        return signalId;
    }

    public void setSignalId(SignalId signalId) {
        this.signalId = signalId;
    }
}
