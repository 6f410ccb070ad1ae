/*
 * Writes acquisition samples to a line-based text file and reads them back. write turns a comms
 * sample into one line and a measurement sample into one line per signal. read splits each line on
 * spaces: a four-field line with M second is a measurement, and any other non-blank line is a
 * comms sample. A comms sample that is read keeps its split fields and parses a record only when
 * asked for it, using the optional lookup to tell its signals.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MeasurementSampleImpl;

/**
 * The text format of a recording: one comms sample a line, as its timestamp, the module's
 * address, and each DID record as number=hex bytes; one measurement sample a line, as its
 * timestamp, M, the probe id, and its channel, what it measures and its reading as
 * channel:type=reading (with :min when the reading is its interval's minimum).
 */
public final class RecordingFile {

    /**
     * Second field of a measurement line; a comms line has the numeric module address there
     * instead.
     */
    private static final String MEASUREMENT = "M";

    private RecordingFile() {
    }

    /**
     * Writes the comms or measurement sample as one line; other events are not recorded.
     */
    public static void write(final DaqEvent event, final Writer out) throws IOException {
        if (event instanceof MeasurementSample) {
            writeMeasurement((MeasurementSample) event, out);
            return;
        }
        if (!(event instanceof VehicleCommsSample)) {
            return;
        }
        final VehicleCommsSample sample = (VehicleCommsSample) event;
        final StringBuilder line = new StringBuilder().append(sample.getTimestamp()).append(' ').append(sample.getAddress());
        // DID numbers already on the line; several signals of one DID would otherwise repeat its
        // record.
        final List<Integer> written = new ArrayList<>();
        for (CommsSignal signal : sample.getSignals()) {
            final int did = signal.getDid().getNumber();
            final ByteCollection raw = sample.getRawValue(signal);
            // Signals whose DID has no record in the sample are skipped, so a sample with no
            // signals gives a line of just its timestamp and address.
            if (raw != null && !written.contains(did)) {
                written.add(did);
                // A sample at time 500 from address 1824 with one signal of DID 256 gives a line
                // that starts 500 1824 256= and is followed by the record's bytes.
                line.append(' ').append(did).append('=').append(raw.toString(false, "", "", ""));
            }
        }
        out.write(line.append('\n').toString());
    }

    private static void writeMeasurement(final MeasurementSample sample, final Writer out) throws IOException {
        // Only the concrete sample type carries the minimum flag; other implementations are
        // written without :min.
        final boolean minimum = sample instanceof MeasurementSampleImpl && ((MeasurementSampleImpl) sample).isMinimum();
        for (Signal signal : sample.getSignals()) {
            final MeasurementSignal probe = (MeasurementSignal) signal;
            final ChannelConfiguration channel = probe.getChannelConfig();
            // Every signal is cast to MeasurementSignal, so a measurement sample must carry only
            // probe signals.
            out.write(sample.getTimestamp() + " " + MEASUREMENT + " " + probe.getId() + " " + channel.getChannelID() + ':'
                + channel.getMeasurementType() + '=' + sample.getRawValue(signal) + (minimum ? ":min" : "") + '\n');
        }
    }

    /**
     * @return the samples of the recording file, oldest first
     */
    public static List<DaqEvent> read(final File file) throws IOException {
        return read(file, null);
    }

    /**
     * @param lookup the configuration the recording was made with, telling the signals of each
     *            recorded DID; null when they are not known
     * @return the samples of the recording file, oldest first
     */
    public static List<DaqEvent> read(final File file, final DidLookup lookup) throws IOException {
        final List<DaqEvent> events = new ArrayList<>();
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                final String[] fields = line.trim().split(" ");
                // A comms line with two records also has four fields, but its second field is an
                // address, not M.
                if (fields.length == 4 && MEASUREMENT.equals(fields[1])) {
                    events.add(readMeasurement(fields));
                } else if (!line.trim().isEmpty()) {
                    // Blank lines are skipped. Every other line becomes a comms sample, and a
                    // non-numeric timestamp or address throws NumberFormatException here.
                    events.add(new RecordedSample(fields, lookup));
                }
            }
        }
        return events;
    }

    /** A measurement sample read back from its line, with its probe signal. */
    private static MeasurementSampleImpl readMeasurement(final String[] fields) {
        // A reading such as A:B=42:min splits into A, B, 42 and min: the channel id, the
        // measurement type, the reading, and an optional fourth part that marks the minimum.
        final String[] reading = fields[3].split("[:=]");
        final MeasurementSignalImpl probe = new MeasurementSignalImpl(Integer.parseInt(fields[2]), new ChannelConfigurationImpl(
            MeasurementType.valueOf(reading[1]), null, JMmApiConstants.MM_API_CH_ID.valueOf(reading[0])));
        // Any fourth part counts as the minimum flag, whatever its text.
        return new MeasurementSampleImpl(probe, Long.parseLong(fields[0]), Integer.parseInt(reading[2]), reading.length > 3);
    }

    /** A comms sample read back from a recording: its records are found by DID number. */
    private static final class RecordedSample implements VehicleCommsSample {

        private final long timestamp;
        private final long address;
        private final String[] records;
        private final DidLookup lookup;

        RecordedSample(final String[] fields, final DidLookup lookup) {
            timestamp = Long.parseLong(fields[0]);
            address = Long.parseLong(fields[1]);
            // All fields are kept, the timestamp and address included, so scans over the records
            // start at index 2.
            records = fields;
            this.lookup = lookup;
        }

        @Override
        public EventType getType() {
            return EventType.COMMS_SAMPLE;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public long getAddress() {
            return address;
        }

        @Override
        public List<CommsSignal> getSignals() {
            // Without a lookup the sample reports no signals, so writing it again would record
            // only its timestamp and address.
            if (lookup == null) {
                return Collections.emptyList();
            }
            final List<CommsSignal> signals = new ArrayList<>();
            for (int i = 2; i < records.length; i++) {
                // A proxy Did with only its number set is passed to the lookup together with the
                // address; the list is built anew on each call.
                final Did did = ProxyMdxObject.createProxy(Did.class);
                did.setNumber(Integer.parseInt(records[i].substring(0, records[i].indexOf('='))));
                signals.addAll(lookup.getSignalsFor(address, did));
            }
            return signals;
        }

        @Override
        public ByteCollection getRawValue(final CommsSignal signal) {
            // The prefix keeps the equals sign, so DID 25 does not match a record of DID 256.
            final String prefix = signal.getDid().getNumber() + "=";
            for (int i = 2; i < records.length; i++) {
                if (records[i].startsWith(prefix)) {
                    // The first matching record wins; a DID that is not on the line gives null.
                    return ByteCollection.parse(records[i].substring(prefix.length()));
                }
            }
            return null;
        }

        @Override
        public MuxMessage getRawMessage() {
            return null;
        }
    }
}
