package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A data logger playback's timestamps: once playback has stepped past the last one, a seek back
 * into the recording finds its timestamp again.
 */
public class UnifiedTimestampsTest {

    @Test
    public void aSeekAfterSteppingPastTheEndFindsTheTimestamp() {
        UnifiedTimestamps timestamps = new UnifiedTimestamps();
        try {
            for (double timestamp : new double[] {1_000_000, 1_016_000, 1_032_000}) {
                timestamps.addTimestamp(TimestampGroup.LOW_RES_LINK_STREAM_DATA, timestamp);
            }
            timestamps.mergeTimestamps();
            timestamps.seekLastTimeStamp();
            assertNull(timestamps.seekNextTimestamp());

            assertEquals(Double.valueOf(1_016_000), timestamps.seekTimestamp(1_016_000));
        } finally {
            timestamps.dispose();
        }
    }
}
