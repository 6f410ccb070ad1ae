package com.melbevan.fdt.hmi.tools.common.playback;

/**
 * Listener notified about retrieved recordings.
 * 
 */
public interface RecordingRetrievalListener {

    /**
     * Invoked when recordings have been retrieved.
     * 
     * @param event
     */
    public void recordingRetrieval(RecordingRetrievalEvent event);
}
