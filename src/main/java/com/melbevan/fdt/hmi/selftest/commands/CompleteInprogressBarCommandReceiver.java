package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update the progress bar screen.
 */

public interface CompleteInprogressBarCommandReceiver {
    /**
     * Implemented to set progress bar to complete.
     */
    void completeInProgressBar();

}
