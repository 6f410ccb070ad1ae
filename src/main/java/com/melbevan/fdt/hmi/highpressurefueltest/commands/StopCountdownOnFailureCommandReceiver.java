/*
 * Separate receiver type with its own stopCountdown, used by the on-failure command.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface StopCountdownOnFailureCommandReceiver {

    void stopCountdown();
}
