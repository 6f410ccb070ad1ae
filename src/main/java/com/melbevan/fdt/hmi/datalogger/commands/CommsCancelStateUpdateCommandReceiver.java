/*
 * Receiver that accepts the comms-cancelled state pushed by CommsCancelStateUpdateCommand.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public interface CommsCancelStateUpdateCommandReceiver {

    public abstract void updateCommsCancelState(boolean commsCancelled);
}
