/*
 * Receiver side of RecordingLimitConfigureCommand, which calls removeTigger without arguments.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * Interface for RecordingLimitConfigureCommandReceiver
 */
public interface RecordingLimitConfigureCommandReceiver {

    void removeTigger();
}
