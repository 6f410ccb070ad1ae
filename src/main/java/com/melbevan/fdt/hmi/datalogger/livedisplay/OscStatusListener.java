package com.melbevan.fdt.hmi.datalogger.livedisplay;

/**
 * The listener interface for receiving oscStatus events.
 */
public interface OscStatusListener {

    /**
     * Signal entered commanded mode.
     *
     * @param event The event to notify
     */
    void signalEnteredCommandedMode(OscStatusEvent event);

    /**
     * Signal exited commanded mode.
     *
     * @param event The event to notify
     */
    void signalExitedCommandedMode(OscStatusEvent event);
}
