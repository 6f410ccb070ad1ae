package com.melbevan.fdt.runtime.dataAcquisition.core;

import java.util.List;
import java.util.Map;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;

import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.io.IOException;

/**
 * A running acquisition: the events it collects and the triggers that watch them.
 */
public interface Session {

    /**
     * Starts acquiring; triggers begin watching the events.
     */
    void startSession() throws IOException;

    /**
     * @return a new trigger that fires when the condition holds, watching events at once
     */
    Trigger createTrigger(Condition condition, boolean enabled);

    void removeLiveTrigger(Trigger trigger) throws IOException;

    /**
     * While disabled, no trigger sees any event.
     */
    void setTriggerEnabled(boolean enable);

    boolean isTriggerEnabled();

    /**
     * Re-arms or disarms every trigger as it was created.
     */
    void resetTriggersToInitialArmedState();

    /** @return whether the session acquires from the vehicle (not played back) and has not stopped */
    boolean isLive();

    /** @return a new stream of the session's events from now on, of the configured buffer size */
    Stream createStream();

    Configuration getConfiguration();

    LiveRecording getLiveRecording(String recordingName);

    Map<String, LiveRecording> getLiveRecordings();

    /** @return the recordings in the configuration's recording directory */
    List<Recording> getRecordings() throws IOException;

    /** @return the recordings this session made */
    List<Recording> getRecordingsFromCurrentSession() throws IOException;

    /**
     * Starts recording into the configuration's recording directory, beginning with the
     * pre-trigger buffer; a null size has no limit.
     */
    LiveRecording record(String recordingName, Long maxRecordingSize) throws IOException, IllegalArgumentException;

    /** As {@link #record(String, Long)}, stopping by itself once the timeout has passed. */
    LiveRecording record(String recordingName, Long maxRecordingSize, Time timeout) throws IOException, IllegalArgumentException;

    /** Keeps only the events of the last given time in the pre-trigger buffer. */
    void resetPretriggerBuffer(Time timeToReset) throws IOException;

    void clearPretriggerBuffer() throws IOException;

    /** Stops acquiring and every live recording. */
    SessionRecordingResult stopSession() throws IOException;

    int getMessageHaltIntervalMillisec();

    void setMessageHaltIntervalMillisec(int messageHaltIntervalMillisec);

    void manualMeasurementCapture() throws IOException;

    void setMeasurementTrigger(RangeCondition condition) throws IOException;

    void writeMetaDataEvent(long timeStamp, String dataPath, byte[] data) throws IOException;

    String getVCMMRecordingName();

    void setVCMMRecordingName(String recordingName);

    boolean getAutoRecordOnTriger();

    void setAutoRecordOnTrigger(boolean autoRecordOnTrigger);

    void uploadVcmmCapture(String filePath) throws IOException;

    boolean isStopping();

    void clearMetaDataEvents();
}
