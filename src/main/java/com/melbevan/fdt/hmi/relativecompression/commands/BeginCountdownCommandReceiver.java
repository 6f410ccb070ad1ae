/*
 * Contract for any object that can start a countdown when asked.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

public interface BeginCountdownCommandReceiver {
    void beginCountdown();
}
