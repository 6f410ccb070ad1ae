/*
 * Contract for the object that halts a running countdown on request.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

public interface StopCountdownCommandReceiver {
    void stopCountdown();
}
