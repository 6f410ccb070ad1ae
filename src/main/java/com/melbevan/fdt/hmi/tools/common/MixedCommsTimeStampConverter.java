/*
 * Subtracting 2^32 leaves the low 32 bits unchanged, so the result is the stream timestamp masked
 * to 32 bits; for example, 0x100000005 and 5 both give 5.
 */
package com.melbevan.fdt.hmi.tools.common;

public class MixedCommsTimeStampConverter implements CommsTimestampConverter {

    @Override
    public long streamToDeviceTimestamp(final long streamTimestamp) {
        return (streamTimestamp - 0x100000000L) & 0xFFFFFFFFL;
    }

}
