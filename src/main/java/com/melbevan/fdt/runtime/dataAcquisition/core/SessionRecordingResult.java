/*
 * Carries the recordings that Session.stopSession returns; getRecordings gives back the list
 * passed to the constructor.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core;

import java.util.List;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;

/**
 * What a stopped session leaves: the recordings it made.
 */
public class SessionRecordingResult {

    private final List<Recording> recordings;

    public SessionRecordingResult(final List<Recording> recordings) {
        // Kept without copying, so later changes to the caller's list show through getRecordings.
        this.recordings = recordings;
    }

    public List<Recording> getRecordings() {
        return recordings;
    }
}
