/*
 * Writes a little-endian MX byte image with a file header, one scope header, one channel header
 * and min/max sample pairs. It opens the image with MeasurementBufferFileDecoder, parses the
 * headers and reads every sample back. The calls run in the order openFile,
 * parseHeaderInformation, reads, and closeFile, which sits in finally. The first value of each
 * pair must come back from getSampleDataMinValue and the second from getSampleData.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Playback of a measurement module capture: an MX file as the module uploads it (format 2 file
 * header, one channel record of min/max samples) is read back sample by sample.
 */
public class MeasurementBufferFileDecoderTest {

    /**
     * Length of the file header, which is also where the channel record begins.
     */
    private static final int RECORD = 36;
    /**
     * Length of the scope header; the 4-byte channel header follows it.
     */
    private static final int SCOPE_HEADER_LENGTH = 52;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsBackTheMinMaxSamplesOfACapture() throws Exception {
        // Three pairs, one with a negative minimum, so the 4-byte values must be read back as
        // signed.
        int[][] minMax = {{-5, 7}, {10, 20}, {0, 1000}};
        File mx = folder.newFile("capture.mx");
        Files.write(mx.toPath(), capture(minMax, 1500L, 2_000_000L));

        MeasurementBufferFileDecoder decoder = new MeasurementBufferFileDecoder(mx);
        decoder.openFile();
        try {
            decoder.parseHeaderInformation();
            assertEquals(1, decoder.getChannelRecords().size());
            ChannelRecord record = decoder.getChannelRecords().get(0);
            assertEquals(3, record.getScopeHeader().getNumberDataBlocks());
            assertEquals(1500L, record.getScopeHeader().getTimestamp());
            assertEquals(2_000_000L, record.getScopeHeader().getSamplingPeriod_pS().longValue());
            assertEquals(2, record.getDataChannelHeader().getChannelAType());
            for (int i = 0; i < minMax.length; i++) {
                assertEquals(minMax[i][0], decoder.getSampleDataMinValue(record, i));
                assertEquals(minMax[i][1], decoder.getSampleData(record, i));
            }
        } finally {
            decoder.closeFile();
        }
    }

    /** An MX file with one channel record on channel 2 holding min/max pairs (data format 2). */
    private static byte[] capture(int[][] minMax, long timestampMicros, long samplingPeriodPicos) {
        // 36 header bytes, 52 scope header bytes, 4 channel header bytes and 8 bytes per pair: 116
        // bytes for three pairs.
        ByteBuffer mx = ByteBuffer.allocate(RECORD + SCOPE_HEADER_LENGTH + 4 + minMax.length * 8)
                .order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts leave the position at 0 and every byte not written at zero; array()
        // returns the whole image.
        mx.put(0, (byte) 2).putShort(2, (short) RECORD).putInt(12, 1).putInt(16, RECORD);
        // The timestamp is narrowed to 4 bytes while the sampling period takes 8, so only
        // timestamps within int range come back unchanged.
        mx.put(RECORD, (byte) 2).putShort(RECORD + 2, (short) SCOPE_HEADER_LENGTH)
                .putInt(RECORD + 4, (int) timestampMicros).putLong(RECORD + 28, samplingPeriodPicos)
                .putInt(RECORD + 36, minMax.length).put(RECORD + 40, (byte) 1).put(RECORD + 41, (byte) 8);
        int channelHeader = RECORD + SCOPE_HEADER_LENGTH;
        mx.put(channelHeader, (byte) 2).put(channelHeader + 2, (byte) 2);
        int samples = channelHeader + 4;
        for (int i = 0; i < minMax.length; i++) {
            // Each pair takes 8 bytes, minimum first; samples starts at 36 + 52 + 4 = 92, so pair
            // 1 starts at 100.
            mx.putInt(samples + i * 8, minMax[i][0]).putInt(samples + i * 8 + 4, minMax[i][1]);
        }
        return mx.array();
    }
}
