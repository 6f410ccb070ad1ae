package com.melbevan.fdt.hmi.dieselhpft.commands;

/**
 * Serves both RetestCommand, through retest, and HPDieselCommsSaveExceptionCommand, through
 * saveLastException.
 */
public interface RetestCommandReceiver {
    void retest();
    void saveLastException(Exception e);

    /** Asks the user whether to retest after the vehicle comms were lost. */
    void showPopup();
}
