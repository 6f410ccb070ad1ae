/*
 * Runs one data-acquisition session. Samples from the factory-built sources go to the source
 * queue, which feeds the trigger manager, a pretrigger buffer bounded by time, and any streams or
 * live recordings added later. Trigger and recording events go to the non-source queue, which
 * feeds the trigger manager and streams. startSession starts the trigger manager, then the
 * sources. A recording made with record first replays the pretrigger buffer, so it opens with up
 * to the configured buffer time of earlier samples. stopSession stops the sources, then every live
 * recording, and returns all recordings made in the session. The recording map, recording list and
 * pretrigger buffer are guarded by the session's own monitor.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.runtime.dataAcquisition.core.SessionRecordingResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MetaDataEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.FileRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.LiveRecordingImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.RecordingEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.TriggerManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.util.List;

/**
 * A session of the data-acquisition runtime. Events that do not come from a source (trigger and
 * trigger collection changes) go through its non-source queue, which its trigger manager watches.
 */
public class SessionImpl implements Session {

    private static final Logger LOG = LoggerFactory.getLogger(SessionImpl.class);

    /**
     * Sinks are the trigger manager and each stream; live recordings are also given this queue, so
     * events they publish reach the trigger manager.
     */
    private final DaqEventPublisher nonSourceQueue = new DaqEventPublisher();
    /**
     * Sinks are the trigger manager, keepForPretrigger, each stream and each live recording, in
     * the order they were added.
     */
    private final DaqEventPublisher sourceQueue = new DaqEventPublisher();
    private final TriggerManager triggerManager;
    private final Configuration configuration;
    /**
     * Null for a session built from a trigger list alone; startSession then starts no sources.
     */
    private final Function<SessionImpl, List<BaseDaqSource>> sourceFactory;
    private final List<BaseDaqSource> sources = new ArrayList<>();
    private final Map<String, LiveRecording> liveRecordings = new LinkedHashMap<>();
    private final List<Recording> recordings = new ArrayList<>();
    /**
     * Oldest event first; keepForPretrigger drops head events whose timestamp falls before the
     * newest timestamp minus pretriggerMicros.
     */
    private final Deque<DaqEvent> pretriggerBuffer = new ArrayDeque<>();
    private final List<DaqEvent> metaDataEvents = new ArrayList<>();
    /**
     * Stays 0 without a configuration, so the buffer then keeps only events that share the newest
     * timestamp.
     */
    private long pretriggerMicros;
    /**
     * Volatile so isLive and isStopping see the latest write from any thread without taking the
     * lock.
     */
    private volatile boolean live;
    private volatile boolean stopping;
    private int messageHaltIntervalMillisec;
    private RangeCondition<?> measurementTrigger;
    private String vcmmRecordingName;
    private boolean autoRecordOnTrigger;

    /**
     * @param triggers the triggers the session starts with, or null
     */
    public SessionImpl(final List<Trigger> triggers) {
        // No configuration here: no sources, a pretrigger window of 0, recordings in the JVM temp
        // directory and file names with no extension.
        this(triggers, null, null);
    }

    /**
     * A session acquiring what the configuration names from the sources the factory makes for it;
     * the configuration's triggers watch the sources' events.
     */
    public SessionImpl(final Configuration configuration, final Function<SessionImpl, List<BaseDaqSource>> sourceFactory) {
        this(configuration.getTriggers(), configuration, sourceFactory);
    }

    private SessionImpl(final List<Trigger> triggers, final Configuration configuration,
                        final Function<SessionImpl, List<BaseDaqSource>> sourceFactory) {
        // The trigger manager is registered on both queues before any event can be published, so
        // it sees every event from the first one on.
        triggerManager = new TriggerManager(triggers);
        nonSourceQueue.addSink(triggerManager);
        this.configuration = configuration;
        this.sourceFactory = sourceFactory;
        sourceQueue.addSink(triggerManager);
        // Only source-queue events enter the pretrigger buffer; trigger and recording events never
        // do.
        sourceQueue.addSink(this::keepForPretrigger);
        if (configuration != null) {
            // With the ConfigurationImpl default of 100 ms this gives 100000 microseconds.
            pretriggerMicros = configuration.getBufferTime().getAmountAs(TimeUnit.MICROSECONDS);
        }
    }

    /**
     * @return the queue the session's sources publish their samples to
     */
    public DaqEventPublisher getSourceQueue() {
        return sourceQueue;
    }

    /**
     * @return the queue of events that no source produced
     */
    public DaqEventPublisher getNonSourceQueue() {
        return nonSourceQueue;
    }

    @Override
    public void startSession() throws IOException {
        // The trigger manager starts before live is set and before any source starts, so it is
        // ready for the first sample.
        triggerManager.start(this, nonSourceQueue);
        live = true;
        if (sourceFactory != null) {
            // The factory gets this session, so the sources it makes can publish to
            // getSourceQueue.
            sources.addAll(sourceFactory.apply(this));
            for (BaseDaqSource source : sources) {
                try {
                    // Sources start in the order the factory returned them.
                    source.start();
                } catch (DiagnosticServerException | VciDeviceException e) {
                    // Stops only the sources before the failing one: if the third fails, the first
                    // two are stopped; the list is then emptied and live reset before the
                    // IOException is thrown.
                    for (BaseDaqSource started : sources.subList(0, sources.indexOf(source))) {
                        started.stop();
                    }
                    sources.clear();
                    live = false;
                    throw new IOException("Data source could not start", e);
                }
            }
        }
    }

    @Override
    public Trigger createTrigger(final Condition condition, final boolean enabled) {
        return triggerManager.createTrigger(condition, enabled, this);
    }

    @Override
    public void removeLiveTrigger(final Trigger trigger) {
        triggerManager.removeTrigger(trigger, this);
    }

    @Override
    public void setTriggerEnabled(final boolean enable) {
        triggerManager.setTriggerEnabled(enable);
    }

    @Override
    public boolean isTriggerEnabled() {
        return triggerManager.isTriggerEnabled();
    }

    @Override
    public void resetTriggersToInitialArmedState() {
        triggerManager.resetTriggersToInitialArmedState();
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public Stream createStream() {
        // Stream buffer size 0 without a configuration.
        final EventQueueStream stream = new EventQueueStream(configuration == null ? 0 : configuration.getStreamBufferSize());
        // The stream only receives events published after this point; the pretrigger history is
        // not replayed to it.
        sourceQueue.addSink(stream);
        nonSourceQueue.addSink(stream);
        return stream;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public synchronized LiveRecording getLiveRecording(final String recordingName) {
        return liveRecordings.get(recordingName);
    }

    @Override
    public synchronized Map<String, LiveRecording> getLiveRecordings() {
        // Returns a copy in insertion order, so callers can iterate without holding the session
        // lock.
        return new LinkedHashMap<>(liveRecordings);
    }

    @Override
    public List<Recording> getRecordings() throws IOException {
        // Lists every matching file in the recording directory, including files from earlier
        // sessions; with an empty extension every regular file matches.
        final List<Recording> found = new ArrayList<>();
        final File[] files = recordingDirectory().listFiles();
        // listFiles gives null when the directory is missing or unreadable, which yields an empty
        // list.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(recordingExtension())) {
                    found.add(new FileRecording(file));
                }
            }
        }
        return found;
    }

    @Override
    public synchronized List<Recording> getRecordingsFromCurrentSession() {
        return new ArrayList<>(recordings);
    }

    @Override
    public LiveRecording record(final String recordingName, final Long maxRecordingSize) throws IOException {
        return record(recordingName, maxRecordingSize, null);
    }

    @Override
    public synchronized LiveRecording record(final String recordingName, final Long maxRecordingSize, final Time timeout)
        throws IOException {
        // Names are never removed from liveRecordings, so a name used once in this session, even
        // for a stopped recording, is rejected.
        if (recordingName == null || recordingName.isEmpty() || liveRecordings.containsKey(recordingName)) {
            throw new IllegalArgumentException("No new recording name: " + recordingName);
        }
        final File directory = recordingDirectory();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("No recording directory " + directory);
        }
        // An end of 0 means no timeout; a 5 s timeout at wall time T gives T + 5000 ms.
        final long end = timeout == null ? 0 : System.currentTimeMillis() + timeout.getAmountAs(TimeUnit.MILLISECONDS);
        // The file name is the recording name plus the extension, e.g. "run1" with ".dat" gives
        // run1.dat in the recording directory.
        final LiveRecordingImpl recording = new LiveRecordingImpl(new File(directory, recordingName + recordingExtension()), maxRecordingSize, end,
            recordingName, nonSourceQueue);
        // The buffer is replayed before the recording becomes a sink, so history comes first and
        // then live samples. keepForPretrigger needs the same lock, so the buffer cannot change
        // during the replay.
        for (DaqEvent event : pretriggerBuffer) {
            recording.onDaqEvent(event);
        }
        sourceQueue.addSink(recording);
        liveRecordings.put(recordingName, recording);
        recordings.add(recording);
        // Announces the recording on the non-source queue, where the trigger manager and streams
        // see it.
        nonSourceQueue.publish(new RecordingEventImpl(recordingName, true));
        return recording;
    }

    @Override
    public synchronized void resetPretriggerBuffer(final Time timeToReset) {
        // A 2 s time becomes 2000000 microseconds; the trim measures against System.nanoTime in
        // microseconds rather than an event timestamp.
        pretriggerMicros = timeToReset.getAmountAs(TimeUnit.MICROSECONDS);
        trimPretrigger(System.nanoTime() / 1000L);
    }

    @Override
    public synchronized void clearPretriggerBuffer() {
        pretriggerBuffer.clear();
    }

    @Override
    public SessionRecordingResult stopSession() throws IOException {
        // Reported by isStopping while the stop runs; the finally block clears it even when a stop
        // throws.
        stopping = true;
        try {
            final List<BaseDaqSource> started;
            // Copies and clears the sources under their lock, so each source is stopped once by
            // this call and stop() runs outside the lock.
            synchronized (sources) {
                started = new ArrayList<>(sources);
                sources.clear();
            }
            for (BaseDaqSource source : started) {
                source.stop();
            }
            synchronized (this) {
                // Only recordings still live are stopped; one that stops in between throws
                // RecordingStoppedException, which is logged at debug level and skipped.
                for (LiveRecording recording : liveRecordings.values()) {
                    if (recording.isLive()) {
                        try {
                            recording.stop();
                        } catch (RecordingStoppedException e) {
                            LOG.debug("Recording already stopped", e);
                        }
                    }
                }
                live = false;
                // The result copies every recording made in this session, including ones that
                // stopped earlier.
                return new SessionRecordingResult(new ArrayList<>(recordings));
            }
        } finally {
            stopping = false;
        }
    }

    @Override
    public int getMessageHaltIntervalMillisec() {
        return messageHaltIntervalMillisec;
    }

    @Override
    public void setMessageHaltIntervalMillisec(final int messageHaltIntervalMillisec) {
        this.messageHaltIntervalMillisec = messageHaltIntervalMillisec;
    }

    /**
     * Records the measurement module's buffer now: into the live recording when one runs (the
     * tools start their recording first), else under the VCMM recording name, or under a capture
     * name once that name is taken.
     */
    @Override
    public synchronized void manualMeasurementCapture() throws IOException {
        // Any live recording already captures the buffer, so the method returns without starting
        // another.
        for (LiveRecording recording : liveRecordings.values()) {
            if (recording.isLive()) {
                return;
            }
        }
        // The VCMM name is used while free; once taken or unset, the name is "capture_" plus the
        // current millis. The recording has no size limit and no timeout.
        record(vcmmRecordingName == null || liveRecordings.containsKey(vcmmRecordingName)
            ? "capture_" + System.currentTimeMillis() : vcmmRecordingName, null);
    }

    @Override
    public void setMeasurementTrigger(final RangeCondition condition) {
        this.measurementTrigger = condition;
    }

    @Override
    public synchronized void writeMetaDataEvent(final long timeStamp, final String dataPath, final byte[] data) {
        final MetaDataEventImpl event = new MetaDataEventImpl(timeStamp, dataPath, data);
        // Kept until clearMetaDataEvents, even when publishing fails.
        metaDataEvents.add(event);
        try {
            // Publishing on the source queue sends the event to the pretrigger buffer, the trigger
            // manager, live recordings and streams.
            sourceQueue.publish(event);
        } catch (IOException e) {
            LOG.error("Meta data {} not written", dataPath, e);
        }
    }

    @Override
    public String getVCMMRecordingName() {
        return vcmmRecordingName;
    }

    @Override
    public void setVCMMRecordingName(final String recordingName) {
        this.vcmmRecordingName = recordingName;
    }

    @Override
    public boolean getAutoRecordOnTriger() {
        return autoRecordOnTrigger;
    }

    @Override
    public void setAutoRecordOnTrigger(final boolean autoRecordOnTrigger) {
        this.autoRecordOnTrigger = autoRecordOnTrigger;
    }

    /** Copies the capture file into the recording directory. */
    @Override
    public void uploadVcmmCapture(final String filePath) {
        final File capture = new File(filePath);
        try {
            // Keeps the capture's file name and overwrites an existing file of that name; a failed
            // copy is logged, not thrown.
            java.nio.file.Files.copy(capture.toPath(), new File(recordingDirectory(), capture.getName()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.error("Capture {} not uploaded", filePath, e);
        }
    }

    @Override
    public boolean isStopping() {
        return stopping;
    }

    @Override
    public synchronized void clearMetaDataEvents() {
        metaDataEvents.clear();
    }

    private synchronized void keepForPretrigger(final DaqEvent event) {
        // Trims against the new event's own timestamp. Only the head is checked, so this assumes
        // timestamps arrive in nondecreasing order. With a 100000 µs window, an event at 1000000
        // drops head events stamped below 900000.
        pretriggerBuffer.addLast(event);
        trimPretrigger(event.getTimestamp());
    }

    /**
     * Callers must hold the session lock; both callers are synchronized.
     */
    private void trimPretrigger(final long nowMicros) {
        while (!pretriggerBuffer.isEmpty() && pretriggerBuffer.peekFirst().getTimestamp() < nowMicros - pretriggerMicros) {
            pretriggerBuffer.removeFirst();
        }
    }

    private File recordingDirectory() {
        // Falls back to the JVM temp directory when there is no configuration or it names no
        // directory.
        return configuration == null || configuration.getRecordingDirectory() == null
            ? new File(System.getProperty("java.io.tmpdir")) : configuration.getRecordingDirectory();
    }

    private String recordingExtension() {
        // No extension without a configuration or a configured extension, which makes every file
        // in the directory count as a recording.
        return configuration == null || configuration.getRecordingExtension() == null ? "" : configuration.getRecordingExtension();
    }
}
