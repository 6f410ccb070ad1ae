package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to close progress screen
 * provided by SelfTest Core service.
 */
public interface CloseSelftestProgressScreenCommandReceiver {
    /**
     * Implemented to close progress screen provided by Selftest Core service.
     */
    void closeSelftestProgressScreen();

}
