package com.melbevan.fdt.hmi.datalogger.livedisplay;

/**
 * The listener interface for receiving signal container events.
 *
 */
public interface SignalContainerListener {

    /**
     * Signal was added to the container.
     *
     * @param event The event
     */
    void signalAdded(SignalContainerEvent event);

    /**
     * Signal was removed from the container.
     *
     * @param event The event
     */
    void signalRemoved(SignalContainerEvent event);
}
