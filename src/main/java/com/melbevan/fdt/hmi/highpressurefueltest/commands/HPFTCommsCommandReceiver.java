package com.melbevan.fdt.hmi.highpressurefueltest.commands;

/**
 * Interface for HPFT comms error and retest flows
 */
public interface HPFTCommsCommandReceiver {

    //Shows the popup notification for the ECU Comm Information
    boolean showPopup();

    /**
     * Only called with a non-null exception, because the command filters null beforehand.
     */
    void saveLastException( Exception e );

}
