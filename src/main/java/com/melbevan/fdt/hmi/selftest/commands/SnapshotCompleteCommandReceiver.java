package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update when snapshot data
 * of one or more module is available.
 */
public interface SnapshotCompleteCommandReceiver {
    /**
     * Implemented to indicate snapshot data of one or more module is available.
     */
    void snapshotComplete();

    /**
     * Called by Mode2CompleteCommand, so implementations must provide both callbacks.
     */
    void mode2Complete();
}
