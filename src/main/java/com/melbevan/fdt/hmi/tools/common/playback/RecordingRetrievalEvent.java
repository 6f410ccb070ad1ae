/*
 * Carries one chosen recording from the object that raised it to listeners, and its static
 * notifier hands that same event to every listener in a given list.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;

import java.util.EventObject;
import java.util.List;

/**
 * A recording the user chose to play back.
 */
public class RecordingRetrievalEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so serialization skips it and a deserialized event returns null from
     * getRecordingData.
     */
    private final transient RecordingMetaVehicleFile recordingData;

    public RecordingRetrievalEvent(final Object source, final RecordingMetaVehicleFile recordingData) {
        super(source);
        this.recordingData = recordingData;
    }

    public RecordingMetaVehicleFile getRecordingData() {
        return recordingData;
    }

    /** Tells each listener about the retrieved recording. */
    public static void notifyRecordingRetrieval(final List<RecordingRetrievalListener> listeners,
            final RecordingRetrievalEvent event) {
        // Listeners run in list order on the calling thread; an exception thrown by one stops the
        // rest.
        for (final RecordingRetrievalListener listener : listeners) {
            listener.recordingRetrieval(event);
        }
    }
}
