package com.melbevan.fdt.hmi.tools.common;

/**
 * CommsTimeStampConverterFactory picks an implementation depending on whether VMM signals are
 * present.
 */
public interface CommsTimestampConverter {
    // Converts a timestamp taken from the stream buffer into a device timestamp.
    public long streamToDeviceTimestamp(long bufferTimestamp);
}
