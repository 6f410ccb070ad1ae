/*
 * Holds the settings of an acquisition: signals, dynamic DID packets per module, triggers, chosen
 * transmission modes and max DIDs per module. The collections are guarded by the instance lock,
 * and getters hand out copies. The transmission modes a module supports are asked from the core's
 * service for that module on each call, not stored. createConverter builds unit converters for
 * comms and measurement signals. write turns the comms signals, the packets' DID sub-fields and
 * the buffering settings into JSON with Jackson.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import tec.units.ri.quantity.NumberQuantity;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.VCMMSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsUnitConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.TriggerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

/**
 * A configuration of a {@link CoreImpl}: the modules' transmission modes come from their
 * ReadDataByPeriodicIdentifier services.
 */
public class ConfigurationImpl implements Configuration {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationImpl.class);

    private final CoreImpl core;
    private final List<Signal> signals = new ArrayList<>();
    /**
     * Keyed by node address in insertion order, and each list keeps its packets in the order
     * added; write walks them in that order.
     */
    private final Map<Long, List<DynamicDid>> packets = new LinkedHashMap<>();
    private final List<Trigger> triggers = new ArrayList<>();
    /**
     * Modules never set read back as null.
     */
    private final Map<Long, TransmissionModeSupported> selectedModes = new HashMap<>();
    private final VCMMSettings vcmmSettings = new VCMMSettings();
    /**
     * Default of 100 ms; setBufferTime ignores null, so this is never null.
     */
    private com.melbevan.etis.runtime.services.vehicle.comms.core.Time bufferTime =
        new com.melbevan.etis.runtime.services.vehicle.comms.core.Time(100, TimeUnit.MILLISECONDS);
    /**
     * 0 until set; SessionImpl passes it to each stream it creates.
     */
    private int streamBufferSize;
    private String recordingExtension;
    private File recordingDirectory;
    /**
     * Trigger ids start at 0 and rise by one per created trigger under the lock; removing a
     * trigger does not free its id.
     */
    private int nextTriggerId;
    /** The measurement module's capture time: 15 s until a tool sets it. */
    private Quantity<Time> measurementCaptureTime = NumberQuantity.of(15, TimeUnits.Time_s);
    private RangeCondition<?> vcmmTriggerCondition;
    /**
     * Modules never set read back as null.
     */
    private final Map<Long, Integer> maxDids = new HashMap<>();

    public ConfigurationImpl(final CoreImpl core) {
        this.core = core;
    }

    @Override
    public synchronized void add(final Signal signal) {
        signals.add(signal);
    }

    @Override
    public void addAll(final long nodeAddress, final DynamicDid packet) {
        // Same as addPacket: the packet is appended to the module's list.
        addPacket(nodeAddress, packet);
    }

    @Override
    public synchronized void addPacket(final long nodeAddress, final DynamicDid packet) {
        // The first packet for a node creates its list; a packet added twice is kept twice.
        packets.computeIfAbsent(nodeAddress, n -> new ArrayList<>()).add(packet);
    }

    /** @return the packets of each module */
    public synchronized Map<Long, List<DynamicDid>> getPackets() {
        // Copies each list as well as the map, so callers cannot change the stored packets and may
        // iterate without the lock.
        final Map<Long, List<DynamicDid>> copy = new LinkedHashMap<>();
        packets.forEach((node, list) -> copy.put(node, new ArrayList<>(list)));
        return copy;
    }

    @Override
    public synchronized List<Signal> getSignals() {
        return new ArrayList<>(signals);
    }

    @Override
    public synchronized Trigger createTrigger(final Condition condition, final boolean armed) {
        // The id is taken before the increment: the first trigger gets 0, the next 1.
        final Trigger trigger = new TriggerImpl(nextTriggerId++, condition, armed);
        triggers.add(trigger);
        return trigger;
    }

    @Override
    public synchronized void removeTrigger(final Trigger trigger) {
        // Removes the first equal trigger; a trigger not in the list is ignored.
        triggers.remove(trigger);
    }

    @Override
    public synchronized List<Trigger> getTriggers() {
        return new ArrayList<>(triggers);
    }

    @Override
    public CommsUnitConverter createConverter(final SignalWithUnits signal, final UnitConverter unitConverter, final Unit<?> target,
            final Unit<?> source) {
        final Converter<? extends Number> values;
        if (signal instanceof CommsSignal) {
            try {
                // Comms signals decode to Double through CommsSignalConverterImpl; if it cannot be
                // built, the caller gets an IllegalArgumentException that carries the cause.
                values = new CommsSignalConverterImpl<>((CommsSignal) signal, Double.class, null);
            } catch (DiagnosticServerException e) {
                throw new IllegalArgumentException("No converter for " + signal, e);
            }
        } else {
            // Other signals decode to the raw integer of a measurement sample that carries the
            // signal; any other event, or a sample without the signal, decodes to null.
            values = new Converter<Integer>() {
                @Override
                public Signal getSignal() {
                    return signal;
                }

                @Override
                public Integer decode(final DaqEvent event) {
                    return event instanceof MeasurementSample && ((MeasurementSample) event).getSignals().contains(signal)
                        ? ((MeasurementSample) event).getRawValue(signal) : null;
                }
            };
        }
        // The decoded values are then converted by unitConverter from the source unit to the
        // target unit.
        return new CommsUnitConverterImpl(values, unitConverter, target, source);
    }

    @Override
    public List<TransmissionModeSupported> getTransmissionModesSupported(final long nodeAddress) {
        try {
            // Asks the module's ReadDataByPeriodicIdentifier service on every call; nothing is
            // cached.
            return core.getServiceFactory(nodeAddress).getService(ReadDataByPeriodicIdentifier.class).getTransmissionModesSupported();
        } catch (FordEtisRuntimeException | IllegalArgumentException e) {
            LOG.warn("No transmission modes of module 0x{}", Long.toHexString(nodeAddress), e);
            // A module with no service factory or service is logged and reported as supporting no
            // modes, rather than throwing.
            return Collections.emptyList();
        }
    }

    @Override
    public synchronized void setSelectedTransmissionMode(final long nodeAddress, final TransmissionModeSupported mode) {
        selectedModes.put(nodeAddress, mode);
    }

    @Override
    public synchronized TransmissionModeSupported getSelectedTransmissionMode(final long nodeAddress) {
        return selectedModes.get(nodeAddress);
    }

    @Override
    public VCMMSettings getVCMMSettings() {
        return vcmmSettings;
    }

    @Override
    public void setMeasurementCaptureTime(final Quantity<Time> time) {
        this.measurementCaptureTime = time;
    }

    @Override
    public Quantity<Time> getMeasurementCaptureTime() {
        return measurementCaptureTime;
    }

    @Override
    public void setVCMMTriggerCondition(final RangeCondition<?> condition) {
        this.vcmmTriggerCondition = condition;
    }

    @Override
    public RangeCondition<?> getVCMMTriggerCondition() {
        return vcmmTriggerCondition;
    }

    @Override
    public synchronized void setMaxDid(final long nodeAddress, final int maxDid) {
        maxDids.put(nodeAddress, maxDid);
    }

    @Override
    public synchronized Integer getMaxDid(final long nodeAddress) {
        return maxDids.get(nodeAddress);
    }

    @Override
    public void setBufferTime(final com.melbevan.etis.runtime.services.vehicle.comms.core.Time time) {
        if (time != null) {
            this.bufferTime = time;
        }
    }

    @Override
    public com.melbevan.etis.runtime.services.vehicle.comms.core.Time getBufferTime() {
        return bufferTime;
    }

    @Override
    public void setStreamBufferSize(final int size) {
        this.streamBufferSize = size;
    }

    @Override
    public int getStreamBufferSize() {
        return streamBufferSize;
    }

    @Override
    public void setRecordingExtension(final String extension) {
        this.recordingExtension = extension;
    }

    @Override
    public String getRecordingExtension() {
        return recordingExtension;
    }

    @Override
    public void setRecordingDirectory(final File directory) {
        this.recordingDirectory = directory;
    }

    @Override
    public File getRecordingDirectory() {
        return recordingDirectory;
    }

    /**
     * Writes the comms signals (module, DID, bit range), with the signals the packets carry, and
     * the buffering as JSON.
     */
    @Override
    public void write(final OutputStream out) throws IOException {
        final PlaybackConfiguration playback = new PlaybackConfiguration();
        playback.setBufferTimeMillis(bufferTime.getAmountAs(TimeUnit.MILLISECONDS));
        playback.setStreamBufferSize(streamBufferSize);
        for (Signal signal : getSignals()) {
            if (signal instanceof CommsSignal) {
                final CommsSignal comms = (CommsSignal) signal;
                // One entry per comms signal: node, DID number and the least and most significant
                // bits of its sub-field.
                playback.getSignals().add(new PlaybackConfiguration.SignalEntry(comms.getNodeId(), comms.getDid().getNumber(),
                    comms.getSubField().getLeastSigBit(), comms.getSubField().getMostSigBit()));
            }
        }
        for (Map.Entry<Long, List<DynamicDid>> entry : getPackets().entrySet()) {
            for (DynamicDid packet : entry.getValue()) {
                for (DidPortion portion : packet.getPortions()) {
                    // A packet DID adds entries only when no entry for that node and DID exists
                    // yet, whether written from a signal or from an earlier portion; it then adds
                    // one entry per sub-field of the DID.
                    if (playback.getSignals().stream().noneMatch(written -> written.getNode() == entry.getKey()
                        && written.getDid() == portion.getDid().getNumber())) {
                        for (SubField subField : portion.getDid().getSubFields()) {
                            playback.getSignals().add(new PlaybackConfiguration.SignalEntry(entry.getKey(),
                                portion.getDid().getNumber(), subField.getLeastSigBit(), subField.getMostSigBit()));
                        }
                    }
                }
            }
        }
        // Jackson closes the target stream after writing by default; the wrapper turns that close
        // into a flush, so the caller's stream stays open.
        new ObjectMapper().writeValue(new NonClosingStream(out), playback);
    }

    /** Lets the caller close its own stream. */
    private static final class NonClosingStream extends java.io.FilterOutputStream {
        NonClosingStream(final OutputStream out) {
            super(out);
        }

        @Override
        public void close() throws IOException {
            // Flushes without closing, so everything written reaches the caller's stream while it
            // stays open for further use.
            flush();
        }
    }
}
