/*
 * Collects the values of signals that share one DID into a single buffer per timestamp. A counter
 * tracks how many signals use the DID, and the multiple-signal flag latches once the count passes
 * one and is not cleared when the count drops. addData writes each value into a zeroed
 * little-endian buffer sized to the DID's byte size, at the byte range given by its LSB and MSB
 * bit positions.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.etis.runtime.mdx.Did;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class GroupSameDidSignal {

    private final Did nDIDObj;
    private int nTotalSamePIDs = 0;
    private boolean bMultipleSignal = false;
    private final Map<Long, ByteBuffer> mapData = new HashMap<Long, ByteBuffer>();

    public GroupSameDidSignal(Did did) {
        this.nDIDObj = did;
    }

    public boolean isMultipleSignalFound() {
        return bMultipleSignal;
    }

    public void increaseSignalCount() {
        nTotalSamePIDs++;
        if (nTotalSamePIDs > 1) {
            bMultipleSignal = true;
        }
    }

    public void decreaseSignalCount() {
        nTotalSamePIDs--;
    }

    public int getSignalCount() {
        return nTotalSamePIDs;
    }

    private void writeToByteBufferAtPosition(ByteBuffer buffer, int nLSB, int nMSB, long nData) {
        int index = nLSB / 8;
        // For example, LSB 8 and MSB 23 give index 1 and size 2, so a short goes into bytes 1 and
        // 2 with the low byte first; sizes other than 1, 2 or 4 write nothing.
        long dataSize = ((nMSB / 8) - index) + 1;

        if (dataSize == 2) {
            buffer.putShort(index, (short) nData);
        }
        if (dataSize == 4) {
            buffer.putInt(index, (int) nData);
        }
        if (dataSize == 1) {
            buffer.put(index, (byte) nData);
        }

    }

    public void addData(long nTimeStamp, long nData, int nLSB, int nMSB) {

        if (this.nDIDObj != null) {
            if (!mapData.containsKey(nTimeStamp)) {
                ByteBuffer buffer = ByteBuffer.allocate((int) nDIDObj.getByteSize());
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                this.mapData.put(nTimeStamp, buffer);
            }
            ByteBuffer fullData = mapData.get(nTimeStamp);
            writeToByteBufferAtPosition(fullData, nLSB, nMSB, nData);
        }
    }

    public ByteBuffer getData(long nTimeStamp) {
        return mapData.get(nTimeStamp);
    }
}
