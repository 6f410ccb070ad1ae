/*
 * start gets the channel handle, from a preconnected ChannelConfigurationImpl or by connecting,
 * and then starts the base source. Each doNextRequest reads blocks of readings from the running
 * index nextSample and publishes every one of them. stop disconnects a channel only if start
 * connected it. Reads and the disconnect use the handle that start stored, so start must run
 * first.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.vcmm;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MeasurementSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.DaqSourceOwner;

/**
 * Reads one probe signal live from its measurement module channel: each reading that has fallen
 * due becomes a measurement sample. The channel is connected when the source starts, unless it was
 * connected before the session, and disconnected when it stops.
 */
public class MeasurementModuleSource extends BaseDaqSource {

    /**
     * A read that fills all 256 slots may have left readings behind, so doNextRequest reads again
     * until a block comes back short.
     */
    private static final int READ_BLOCK = 256;

    private final JMmApiInterface api;
    private final MeasurementSignalImpl signal;
    /**
     * Every read reuses these arrays; slot i of both arrays holds one reading.
     */
    private final int[] readings = new int[READ_BLOCK];
    private final long[] timestamps = new long[READ_BLOCK];
    private Integer handle;
    /**
     * True only when start connected the channel itself, so stop leaves a preconnected channel
     * connected.
     */
    private boolean ownChannel;
    private long nextSample;

    public MeasurementModuleSource(final ScheduledExecutorService executor, final DaqEventPublisher publisher, final DaqSourceOwner owner,
            final JMmApiInterface api, final MeasurementSignalImpl signal) {
        super(executor, publisher, owner, signal.getChannelConfig().getChannelID().getID());
        this.api = api;
        this.signal = signal;
    }

    @Override
    public void start() throws IOException, DiagnosticServerException, VciDeviceException {
        final ChannelConfiguration config = signal.getChannelConfig();
        try {
            // A preconnected configuration of any other class falls through, is connected here,
            // and is then disconnected by stop.
            if (config.isPreconnected() && config instanceof ChannelConfigurationImpl) {
                handle = ((ChannelConfigurationImpl) config).getChannelHandle();
            } else {
                handle = api.JMMConnectChannel(config.getChannelID());
                ownChannel = true;
            }
        } catch (MeasurementException e) {
            throw new IOException("Channel " + config.getChannelID() + " could not be connected", e);
        }
        // Runs only after the handle is set; when connecting fails, the exception leaves before
        // the base source starts.
        super.start();
    }

    @Override
    protected void doNextRequest() throws IOException {
        if (isCancelled()) {
            return;
        }
        final boolean minimum = signal.getChannelConfig().getMinMaxType() == VcmmMinMaxType.MIN_ONLY;
        int count;
        do {
            try {
                count = api.JMMReadLive(handle, nextSample, readings, timestamps);
            } catch (MeasurementException e) {
                throw new IOException(e.getMessage(), e);
            }
            for (int i = 0; i < count; i++) {
                publishEvent(new MeasurementSampleImpl(signal, timestamps[i], readings[i], minimum));
            }
            // For example, 600 waiting readings arrive as blocks of 256, 256 and 88, and
            // nextSample ends 600 further on; a read that throws leaves the earlier blocks
            // published and counted.
            nextSample += count;
        } while (count == READ_BLOCK);
    }

    @Override
    public void stop() throws IOException {
        super.stop();
        if (ownChannel) {
            try {
                api.JMMDisconnectChannel(handle);
            } catch (MeasurementException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}
