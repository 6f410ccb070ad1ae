package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * A recording of the session started or stopped.
 */
public interface RecordingEvent extends DaqEvent {

    /**
     * @return the name of the recording
     */
    String getName();

    boolean isStarted();

    boolean isStopped();
}
