package com.melbevan.otx.services.vehicle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A saved live display set-up of a tool (data logger, CFR, ...): the signals shown with their
 * display and trigger settings, the recording durations, and, once recorded, the times of the
 * recording.
 */
public class LiveDisplayConfiguration {

    private String id;
    private String description;
    private String systemId;
    private String groupId;
    private String engineModel;
    private String type;
    private int playbackDuration;
    private int preTriggerDuration;
    private Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations;
    private String time;
    private long recordingStartTime;
    private long recordingEndTime;
    private long firstSampleTime;
    private boolean manualRecording;

    /** For the JSON reader. */
    public LiveDisplayConfiguration() {
    }

    public LiveDisplayConfiguration(String description, String systemId, String groupId, String engineModel,
            String type, int playbackDuration, int preTriggerDuration,
            Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations) {
        this.description = description;
        this.systemId = systemId;
        this.groupId = groupId;
        this.engineModel = engineModel;
        this.type = type;
        this.playbackDuration = playbackDuration;
        this.preTriggerDuration = preTriggerDuration;
        this.signalLiveDisplayConfigurations = signalLiveDisplayConfigurations;
        setTime();
    }

    /** The id under which the configuration is stored; set when it is saved. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEngineModel() {
        return engineModel;
    }

    public String getType() {
        return type;
    }

    /** Seconds a recording lasts, pre-trigger part included. */
    public int getPlaybackDuration() {
        return playbackDuration;
    }

    public void setPlaybackDuration(int playbackDuration) {
        this.playbackDuration = playbackDuration;
    }

    /** Seconds recorded before the trigger. */
    public int getPreTriggerDuration() {
        return preTriggerDuration;
    }

    public void setPreTriggerDuration(int preTriggerDuration) {
        this.preTriggerDuration = preTriggerDuration;
    }

    /** Seconds recorded after the trigger. */
    public int getPostTriggerDuration() {
        return playbackDuration - preTriggerDuration;
    }

    @JsonIgnore
    public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfigurations() {
        return signalLiveDisplayConfigurations;
    }

    @JsonIgnore
    public void setSignalLiveDisplayConfigurations(
            Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations) {
        this.signalLiveDisplayConfigurations = signalLiveDisplayConfigurations;
    }

    /** When the configuration was last changed, in epoch milliseconds as decimal text. */
    public String getTime() {
        return time;
    }

    /** Stamps the configuration with the current time. */
    public void setTime() {
        this.time = Long.toString(java.lang.System.currentTimeMillis());
    }

    /** Timestamp of the trigger of the recording, in microseconds. */
    public long getRecordingStartTime() {
        return recordingStartTime;
    }

    public void setRecordingStartTime(long recordingStartTime) {
        this.recordingStartTime = recordingStartTime;
    }

    /** Timestamp of the last sample of the recording, in microseconds. */
    public long getRecordingEndTime() {
        return recordingEndTime;
    }

    public void setRecordingEndTime(long recordingEndTime) {
        this.recordingEndTime = recordingEndTime;
    }

    /** Timestamp of the first sample of the recording, in microseconds. */
    public long getFirstSampleTime() {
        return firstSampleTime;
    }

    public void setFirstSampleTime(long firstSampleTime) {
        this.firstSampleTime = firstSampleTime;
    }

    /** Whether the recording was started by hand rather than by a trigger. */
    public boolean isManualRecording() {
        return manualRecording;
    }

    public void setManualRecording(boolean manualRecording) {
        this.manualRecording = manualRecording;
    }

    /** The signal map as stored in JSON, whose object keys can only be text: a list of pairs. */
    @JsonProperty("signals")
    List<SignalEntry> getSignalEntries() {
        List<SignalEntry> entries = new ArrayList<>();
        if (signalLiveDisplayConfigurations != null) {
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalLiveDisplayConfigurations.entrySet()) {
                entries.add(new SignalEntry(entry.getKey(), entry.getValue()));
            }
        }
        return entries;
    }

    @JsonProperty("signals")
    void setSignalEntries(List<SignalEntry> entries) {
        signalLiveDisplayConfigurations = new HashMap<>();
        for (SignalEntry entry : entries) {
            signalLiveDisplayConfigurations.put(entry.signal, entry.configuration);
        }
    }

    /** One signal with its display configuration, as stored in JSON. */
    static class SignalEntry {
        @JsonProperty
        Signal signal;
        @JsonProperty
        SignalLiveDisplayConfiguration configuration;

        SignalEntry() {
        }

        SignalEntry(Signal signal, SignalLiveDisplayConfiguration configuration) {
            this.signal = signal;
            this.configuration = configuration;
        }
    }
}
