/*
 * Contract a command receiver implements to have the countdown started.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface BeginCountdownCommandReceiver {

    /**
     * Start the Countdown
     */
    void beginCountdown();
}
