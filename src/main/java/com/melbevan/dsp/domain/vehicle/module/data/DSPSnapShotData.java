package com.melbevan.dsp.domain.vehicle.module.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One snapshot (UDS 0x19 0x04) or freeze frame of a DTC: the DTC it belongs to, its failure
 * type and status byte, whether it records the first or the last event, its DIDs and the bytes
 * that could not be parsed (buffer dump).
 */
public class DSPSnapShotData {

    private final String dtc;

    private final String failureType;

    private final String statusByte;

    private final boolean firstEventData;

    private final String eventType;

    private final List<DSPSnapShotDIDInfo> snapShotDIDList = new ArrayList<>();

    private byte[] rawData;

    private String bufferDump;

    private boolean incompleteFFData;

    public DSPSnapShotData(String dtc, String failureType, String statusByte, boolean firstEventData) {
        this(dtc, failureType, statusByte, firstEventData, null);
    }

    /** A freeze frame whose event type byte (two hex digits) is given. */
    public DSPSnapShotData(String dtc, String failureType, String statusByte, String eventType) {
        this(dtc, failureType, statusByte, false, eventType);
    }

    private DSPSnapShotData(String dtc, String failureType, String statusByte, boolean firstEventData,
            String eventType) {
        this.dtc = dtc;
        this.failureType = failureType;
        this.statusByte = statusByte;
        this.firstEventData = firstEventData;
        this.eventType = eventType;
    }

    public String getDTC() {
        return dtc;
    }

    public String getFailureType() {
        return failureType;
    }

    public String getStatusByte() {
        return statusByte;
    }

    public boolean isFirstEventData() {
        return firstEventData;
    }

    public String getEventType() {
        return eventType;
    }

    public List<DSPSnapShotDIDInfo> getSnapShotDIDList() {
        return snapShotDIDList;
    }

    public void addSnapShotDID(DSPSnapShotDIDInfo did) {
        snapShotDIDList.add(did);
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getBufferDump() {
        return bufferDump;
    }

    public void setBufferDump(String bufferDump) {
        this.bufferDump = bufferDump;
    }

    /** True when the freeze frame holds fewer DIDs than the module announced. */
    public boolean isIncompleteFFData() {
        return incompleteFFData;
    }

    public void setIncompleteFFData(boolean incompleteFFData) {
        this.incompleteFFData = incompleteFFData;
    }
}
