/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement), which cannot be had.
 * Called members only. The probes plugged in come from the "probes" list of
 * the vehicle data file named by the system property "fdt.vehicle.data"
 * (each entry: probe id, channel and state).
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

    private MmApiLastError lastError;

    private JsonNode probes;

    private final Map<Integer, JMmApiConstants.MM_API_CH_ID> openChannels = new ConcurrentHashMap<>();

    private final Map<Long, ICallback> callbacks = new ConcurrentHashMap<>();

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
        return handle;
    }

    public synchronized void JMMDisconnectChannel(int handle) throws MeasurementException {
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
     * Uploads capture buffer {@code cbIndex} into the file at {@code path}. This module keeps no
     * capture buffers (the data file gives live readings only), so the upload always fails.
     */
    public synchronized void JMMReadCapBuf(long cbIndex, String path) throws MeasurementException {
        connected();
        throw fail(ERROR_NO_CAPTURE, "No capture buffer " + cbIndex);
    }

    /** Reads a sample range of capture buffer {@code cbIndex}; fails like {@link #JMMReadCapBuf}. */
    public synchronized MmReadSyncMXData_2 JMMReadSyncMX_2(long cbIndex, long startID, long endID, long bufferSize,
            Object callback, String path) throws MeasurementException {
        connected();
        throw fail(ERROR_NO_CAPTURE, "No capture buffer " + cbIndex);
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
