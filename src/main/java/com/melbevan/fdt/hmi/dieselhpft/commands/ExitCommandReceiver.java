package com.melbevan.fdt.hmi.dieselhpft.commands;

/**
 * A receiver interface which exits the test.
 */
public interface ExitCommandReceiver {
    /**
     * Called once each time an ExitCommand executes.
     */
    void exitTest();
}
