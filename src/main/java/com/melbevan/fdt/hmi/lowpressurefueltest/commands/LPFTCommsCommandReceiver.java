package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

/**
 * Command receiver for LPFT comms failure cases.
 *
 */
public interface LPFTCommsCommandReceiver {
    /**
     * Shows a pop up when the comms failure happens.
     *
     * @return Returns true once the pop up is shown.
     */
    boolean showPopup();

    /**
     * Saves the last exception from the previous comms failure.
     *
     * @param exception The Exception object thrown by the previous comms failure.
     */
    void saveLastException(Exception exception);
}
