/*
 * Receiver side of RefreshDiagCommand, which calls refreshSendDiagRequest without arguments.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * Interface for RefreshDiagCommandReceiver
 */
public interface RefreshDiagCommandReceiver {

    void refreshSendDiagRequest();
}
