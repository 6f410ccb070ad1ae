package com.melbevan.dsp.domain.vehicle.module.data;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;

/**
 * The answer of one module to one DID/PID read: the raw data bytes, their value, or the negative
 * response code when the module refused.
 */
public class DSPReadPIDData {

    private final int moduleAddr;

    private final int pidAddress;

    private final byte[] rawByte;

    private final NegativeResponseCode nrc;

    public DSPReadPIDData(int moduleAddr, int pidAddress, byte[] rawByte, NegativeResponseCode nrc) {
        this.moduleAddr = moduleAddr;
        this.pidAddress = pidAddress;
        this.rawByte = rawByte;
        this.nrc = nrc;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public int getPIDAddress() {
        return pidAddress;
    }

    /** The data bytes after the identifier; null when the module answered negatively. */
    public byte[] getRawByte() {
        return rawByte;
    }

    public NegativeResponseCode getNRC() {
        return nrc;
    }

    /** The data bytes read as one unsigned big-endian number; null when there are none. */
    public String getConvertedValue() {
        if (rawByte == null || rawByte.length == 0) {
            return null;
        }
        return new java.math.BigInteger(1, rawByte).toString();
    }

    /** The data bytes as upper-case hex; null when there are none. */
    public String getUnitValue() {
        if (rawByte == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : rawByte) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
