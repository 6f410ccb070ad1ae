package com.melbevan.fdt.hmi.tools.common;

/**
 * Timestamp converter for PID-only communications: the device timestamp is the stream timestamp minus 2^32.
 */
public class PIDOnlyCommsTimeStampConverter implements CommsTimestampConverter {
    
    /** {@inheritDoc} */
    @Override
    public long streamToDeviceTimestamp(long streamTimestamp) {
        // Example: 4294967396 becomes 100. The ~0L mask keeps all 64 bits.
        return (streamTimestamp - (1L << Integer.SIZE)) & (~0L);
    }
}
