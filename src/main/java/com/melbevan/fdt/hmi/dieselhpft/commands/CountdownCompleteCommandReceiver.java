/*
 * Callback through which a countdown-complete command reports that the countdown has finished.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

public interface CountdownCompleteCommandReceiver {
    void countdownComplete();
}
