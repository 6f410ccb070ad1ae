/*
 * Stateless command that asks a RecordingLimitConfigureCommandReceiver to remove its recording
 * limit trigger; execute returns null because the result type is Void.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to Remove recording limit trigger
 */
public class RecordingLimitConfigureCommand extends AbstractCommand<RecordingLimitConfigureCommandReceiver, Void, RuntimeException> {
    /**
     * Remove user specified trigger
     */
    @Override
    public Void execute(RecordingLimitConfigureCommandReceiver recordingLimitConfigureCommandReceiver) throws RuntimeException {
        recordingLimitConfigureCommandReceiver.removeTigger();
        return null;
    }
}
