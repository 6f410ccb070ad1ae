/*
 * Contract for marking a countdown finished and later asking whether it has finished.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

public interface CountdownCompleteCommandReceiver {
    void countdownComplete();

    boolean isCountdownComplete();
}
