/*
 * Contract for stopping a running countdown, called by the stop command.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface StopCountdownCommandReceiver {

    /**
     * Stop the countdown
     */
    void stopCountdown();
}
