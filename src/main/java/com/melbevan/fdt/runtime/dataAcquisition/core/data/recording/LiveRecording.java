package com.melbevan.fdt.runtime.dataAcquisition.core.data.recording;

import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;

import java.io.IOException;

/**
 * A recording that a session is still writing.
 */
public interface LiveRecording extends Recording {

    /**
     * @return true until the recording has stopped or been cancelled
     */
    boolean isLive();

    /**
     * Ends the recording and keeps what was captured.
     *
     * @return the finished recording
     */
    Recording stop() throws RecordingStoppedException, IOException;

    /**
     * Ends the recording and deletes what was captured.
     */
    void cancel() throws RecordingStoppedException, NoSuchRecordingException, IOException;
}
