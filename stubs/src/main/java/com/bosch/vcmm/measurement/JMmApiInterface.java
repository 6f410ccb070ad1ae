/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement), which cannot be had.
 * Called members only. The probes plugged in come from the "probes" list of
 * the vehicle data file named by the system property "fdt.vehicle.data"
 * (each entry: probe id, channel and state). A probe entry may also hold "readings", the raw
 * values (in the module's micro units) the probe's channel captured, "samplePeriodMs" apart;
 * the capture buffer upload writes them into an MX capture file, and a live read of the probe's
 * channel hands them on as they fall due from the moment the channel was connected. A probe's
 * "whileApplied" readings stand for the pressure while a vehicle DID (a clutch solenoid's commanded
 * current) reads non-zero.
 */
package com.bosch.vcmm.measurement;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.bosch.vcmm.measurement.vo.MmApiLastError;
import com.bosch.vcmm.measurement.vo.MmApiProbeItem;
import com.bosch.vcmm.measurement.vo.MmApiVersionItem_2;
import com.bosch.vcmm.measurement.vo.MmReadSyncMXData_2;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The measurement module (VCM M) API: channels, settings, probes and events.
 */
public class JMmApiInterface {

    private static final int ERROR_NOT_CONNECTED = 1;

    private static final int ERROR_NO_CHANNEL = 2;

    private static final int ERROR_NO_CAPTURE = 3;

    private static final int FILE_HEADER_LENGTH = 36;

    private static final int SCOPE_HEADER_LENGTH = 52;

    /** A channel record's scope header and its one data channel header. */
    private static final int RECORD_HEADERS_LENGTH = SCOPE_HEADER_LENGTH + 4;

    private MmApiLastError lastError;

    private JsonNode probes;

    private final Map<Integer, JMmApiConstants.MM_API_CH_ID> openChannels = new ConcurrentHashMap<>();

    private final Map<Long, ICallback> callbacks = new ConcurrentHashMap<>();

    /** When each open channel was connected, in milliseconds. */
    private final Map<Integer, Long> connectedAt = new ConcurrentHashMap<>();

    private int nextHandle = 1;

    /** Connects the module: reads the probes of the vehicle data file. */
    public synchronized void JMMConnect() throws MeasurementException {
        String path = System.getProperty("fdt.vehicle.data");
        if (path == null) {
            throw new MeasurementException("No measurement module connected", ERROR_NOT_CONNECTED);
        }
        try {
            probes = new ObjectMapper().readTree(new File(path)).path("probes");
        } catch (IOException e) {
            throw new MeasurementException("Measurement module not readable: " + e.getMessage(), ERROR_NOT_CONNECTED);
        }
    }

    public synchronized void JMMDisconnect() throws MeasurementException {
        connected();
        probes = null;
        openChannels.clear();
        connectedAt.clear();
    }

    /** The device state bits; 0 when the module is present and its library matches. */
    public int JMMGetDeviceState() throws MeasurementException {
        if (System.getProperty("fdt.vehicle.data") == null) {
            throw new MeasurementException("No measurement module connected", ERROR_NOT_CONNECTED);
        }
        return 0;
    }

    public synchronized int JMMConnectChannel(JMmApiConstants.MM_API_CH_ID channel) throws MeasurementException {
        connected();
        if (channel == JMmApiConstants.MM_API_CH_ID.MM_CH_NULL) {
            throw new MeasurementException("No such channel", ERROR_NO_CHANNEL);
        }
        int handle = nextHandle++;
        openChannels.put(handle, channel);
        connectedAt.put(handle, System.nanoTime() / 1_000_000L);
        return handle;
    }

    public synchronized void JMMDisconnectChannel(int handle) throws MeasurementException {
        connectedAt.remove(handle);
        if (openChannels.remove(handle) == null) {
            throw new MeasurementException("Channel not open", ERROR_NO_CHANNEL);
        }
    }

    /**
     * A device-wide IOCTL when {@code channel} is -1 (such as re-arming the capture triggers),
     * otherwise the IOCTL of that channel.
     */
    public synchronized void JMMIOCTL(long channel, long ioctlId, MmApiIOCTLItem item) throws MeasurementException {
        if (channel == -1L) {
            connected();
        } else {
            JMMIOCTL((int) channel, ioctlId, item);
        }
    }

    public synchronized void JMMIOCTL(int channel, long ioctlId, MmApiIOCTLItem item) throws MeasurementException {
        connected();
        if (JMmApiConstants.MM_API_CH_ID.getChannel(channel) == JMmApiConstants.MM_API_CH_ID.MM_CH_NULL) {
            throw new MeasurementException("No such channel", ERROR_NO_CHANNEL);
        }
    }

    /** The probes plugged in, from the data file. */
    public synchronized MmApiProbeItem[] JMMGetProbes() throws MeasurementException {
        List<MmApiProbeItem> items = new ArrayList<>();
        for (JsonNode probe : connected()) {
            items.add(new MmApiProbeItem(probe.path("probe").asInt(), probe.path("state").asLong(),
                    probe.path("channel").asInt()));
        }
        return items.toArray(new MmApiProbeItem[0]);
    }

    public MmApiVersionItem_2[] JMMGetVersion_2() throws MeasurementException {
        connected();
        return new MmApiVersionItem_2[] { new MmApiVersionItem_2("MM Firmware Version", "1.0") };
    }

    public void JMMRegisterEvent(long eventMask, ICallback callback) throws MeasurementException {
        connected();
        callbacks.put(eventMask, callback);
    }

    public void JMMUnregisterEvent(long eventMask, ICallback callback) throws MeasurementException {
        callbacks.remove(eventMask, callback);
    }

    private JsonNode connected() throws MeasurementException {
        if (probes == null) {
            throw new MeasurementException("Measurement module not connected", ERROR_NOT_CONNECTED);
        }
        return probes;
    }

    /**
     * Uploads capture buffer {@code cbIndex} into the MX capture file at {@code path}: the readings
     * of every probe of the data file that has some.
     */
    public synchronized void JMMReadCapBuf(long cbIndex, String path) throws MeasurementException {
        writeCapture(cbIndex, 0, Long.MAX_VALUE, path);
    }

    /**
     * Without a path, tells the size and the first and last sample ids of capture buffer
     * {@code cbIndex}; with one, uploads samples {@code startID} to {@code endID} of it into the MX
     * capture file at {@code path}.
     */
    public synchronized MmReadSyncMXData_2 JMMReadSyncMX_2(long cbIndex, long startID, long endID, long bufferSize,
            Object callback, String path) throws MeasurementException {
        if (path == null) {
            return new MmReadSyncMXData_2(capture(cbIndex, 0, Long.MAX_VALUE).length, 0, capturedSamples() - 1);
        }
        writeCapture(cbIndex, startID, endID, path);
        return new MmReadSyncMXData_2(bufferSize, startID, endID);
    }

    private void writeCapture(long cbIndex, long startID, long endID, String path) throws MeasurementException {
        byte[] mx = capture(cbIndex, startID, endID);
        try {
            Files.write(new File(path).toPath(), mx);
        } catch (IOException e) {
            throw fail(ERROR_NO_CAPTURE, "Capture buffer " + cbIndex + " not written: " + e.getMessage());
        }
    }

    private long capturedSamples() throws MeasurementException {
        long samples = 0;
        for (JsonNode probe : connected()) {
            samples = Math.max(samples, probe.path("readings").size());
        }
        return samples;
    }

    /**
     * The MX capture file (little-endian): a format 2 file header of {@value #FILE_HEADER_LENGTH}
     * bytes listing up to five channel records; each record a format 2 scope header, one data
     * channel header and its samples as min/max pairs (data format 2), both the probe's reading.
     */
    private byte[] capture(long cbIndex, long startID, long endID) throws MeasurementException {
        List<JsonNode> captured = new ArrayList<>();
        for (JsonNode probe : connected()) {
            if (probe.path("readings").size() > startID && endID >= startID && captured.size() < 5) {
                captured.add(probe);
            }
        }
        if (captured.isEmpty()) {
            throw fail(ERROR_NO_CAPTURE, "No capture buffer " + cbIndex);
        }
        int size = FILE_HEADER_LENGTH;
        for (JsonNode probe : captured) {
            size += RECORD_HEADERS_LENGTH + 8 * samplesOf(probe, startID, endID);
        }
        LocalDateTime now = LocalDateTime.now();
        ByteBuffer mx = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        mx.put(0, (byte) 2).putShort(2, (short) FILE_HEADER_LENGTH).putShort(4, (short) now.getYear())
                .put(6, (byte) now.getMonthValue()).put(7, (byte) now.getDayOfMonth()).put(8, (byte) now.getHour())
                .put(9, (byte) now.getMinute()).put(10, (byte) now.getSecond()).putInt(12, captured.size());
        int record = FILE_HEADER_LENGTH;
        for (int i = 0; i < captured.size(); i++) {
            JsonNode probe = captured.get(i);
            int samples = samplesOf(probe, startID, endID);
            int channel = probe.path("channel").asInt();
            mx.putInt(16 + 4 * i, record);
            mx.put(record, (byte) 2).putShort(record + 2, (short) SCOPE_HEADER_LENGTH)
                    .putLong(record + 28, probe.path("samplePeriodMs").asLong(1) * 1_000_000_000L)
                    .putInt(record + 36, samples).put(record + 40, (byte) 1).put(record + 41, (byte) 8)
                    .putShort(record + 42, (short) probe.path("samplePeriodMs").asInt(1));
            // the DLC channel is numbered 0x10 in the file
            int header = record + SCOPE_HEADER_LENGTH;
            mx.put(header, (byte) (channel == JMmApiConstants.MM_API_CH_ID.MM_CH_DLC.getID() ? 0x10 : channel))
                    .put(header + 2, (byte) 2);
            for (int s = 0; s < samples; s++) {
                int reading = probe.path("readings").get((int) startID + s).asInt();
                mx.putInt(header + 4 + 8 * s, reading).putInt(header + 8 + 8 * s, reading);
            }
            record += RECORD_HEADERS_LENGTH + 8 * samples;
        }
        return mx.array();
    }

    private static int samplesOf(JsonNode probe, long startID, long endID) {
        return (int) (Math.min(endID, probe.path("readings").size() - 1L) - startID + 1);
    }

    /**
     * Live read of an open channel: copies the readings of the probe on that channel, from sample
     * {@code startID} on, that have fallen due since the channel was connected ("samplePeriodMs"
     * apart), into {@code readings}, and when each was taken (monotonic microseconds, System.nanoTime() / 1000) into
     * {@code timestampsUs}, as many as both hold.
     *
     * @return the number of samples copied; 0 when none is due or the channel has no probe
     */
    public synchronized int JMMReadLive(int channelHandle, long startID, int[] readings, long[] timestampsUs)
            throws MeasurementException {
        JMmApiConstants.MM_API_CH_ID channel = openChannels.get(channelHandle);
        if (channel == null) {
            throw fail(ERROR_NO_CHANNEL, "Channel not open");
        }
        for (JsonNode probe : connected()) {
            if (probe.path("channel").asInt() == channel.getID()) {
                long period = probe.path("samplePeriodMs").asLong(1);
                long start = connectedAt.get(channelHandle);
                long due = Math.min(probe.path("readings").size(), (System.nanoTime() / 1_000_000L - start) / period + 1);
                int count = (int) Math.max(0, Math.min(due - startID, Math.min(readings.length, timestampsUs.length)));
                int applied = appliedReading(probe);
                for (int i = 0; i < count; i++) {
                    readings[i] = applied != 0 ? applied : probe.path("readings").get((int) startID + i).asInt();
                    timestampsUs[i] = (start + (startID + i) * period) * 1000L;
                }
                return count;
            }
        }
        return 0;
    }

    /**
     * The probe's "whileApplied" reading, {"module:DID": raw reading}, of the first vehicle DID
     * listed there that the simulated vehicle now reads non-zero (for example a clutch solenoid's
     * commanded current, "7E0:1E53"); 0 when none is.
     */
    private static int appliedReading(JsonNode probe) {
        for (java.util.Iterator<Map.Entry<String, JsonNode>> it = probe.path("whileApplied").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            String[] moduleDid = entry.getKey().split(":");
            int did = Integer.parseInt(moduleDid[1], 16);
            for (simulation.vci.PassThruDevice device : simulation.vci.PassThruDevice.installedDevices()) {
                try {
                    byte[] answer = device.isOpen() ? device.transact(Integer.parseInt(moduleDid[0], 16),
                            new byte[] { 0x22, (byte) (did >> 8), (byte) did }).values().stream().findFirst().orElse(null) : null;
                    if (answer != null && answer[0] == 0x62
                            && new java.math.BigInteger(1, java.util.Arrays.copyOfRange(answer, 3, answer.length)).signum() != 0) {
                        return entry.getValue().asInt();
                    }
                } catch (IOException e) {
                    // the device closed meanwhile: the vehicle holds nothing applied
                }
            }
        }
        return 0;
    }

    /** The error of the last call that failed. */
    public synchronized MmApiLastError JMMGetLastError() throws MeasurementException {
        if (lastError == null) {
            throw new MeasurementException("No error recorded", ERROR_NOT_CONNECTED);
        }
        return lastError;
    }

    private MeasurementException fail(int code, String message) {
        lastError = new MmApiLastError(code, message);
        return new MeasurementException(message, code);
    }
}
