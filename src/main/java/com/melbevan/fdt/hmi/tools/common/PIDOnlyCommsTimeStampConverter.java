package com.melbevan.fdt.hmi.tools.common;

/**
 * Timestamp converter for PID-only communications: the device timestamp is the stream timestamp minus 2^32.
 */
public class PIDOnlyCommsTimeStampConverter implements CommsTimestampConverter {
    
    /** {@inheritDoc} */
    @Override
    public long streamToDeviceTimestamp(long streamTimestamp) {
        // Example: 4294967396 becomes 100. The mask keeps the device's 32-bit count, as in
        // MixedCommsTimeStampConverter, so a stream time below 2^32 gives no negative device time.
        return (streamTimestamp - (1L << Integer.SIZE)) & 0xFFFFFFFFL;
    }
}
