/*
 * Receiver side of RefreshPlaybackTabCommand, which calls refreshPlaybackTab without arguments.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * Interface for RefreshPlaybackTabCommandReceiver
 */
public interface RefreshPlaybackTabCommandReceiver {

    void refreshPlaybackTab();
}
