/*
 * Implemented by whatever reacts when the countdown finishes; takes no arguments.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface CountdownCompleteCommandReceiver {
    void countdownComplete();
}
