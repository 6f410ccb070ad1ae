/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * What a capture buffer holds, as reported by a read-sync call: its size and its first and last
 * sample ids.
 */
public class MmReadSyncMXData_2 {

    private final long bufferSize;
    private final long startID;
    private final long endID;

    public MmReadSyncMXData_2(long bufferSize, long startID, long endID) {
        this.bufferSize = bufferSize;
        this.startID = startID;
        this.endID = endID;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public long getStartID() {
        return startID;
    }

    public long getEndID() {
        return endID;
    }
}
