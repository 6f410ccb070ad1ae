/*
 * Stateless command that tells a recording status receiver that recording has started, by calling
 * recordingStarted, and always returns null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * TransmissionClutchLeakTestRecordingStartedCommand notifies the receiver that
 * recording has started.
 */
public class TransmissionClutchLeakTestRecordingStartedCommand
        extends
        AbstractCommand<TransmissionClutchRecordingStatusReceiver, Void, RuntimeException> {
    @Override
    public Void execute(
            TransmissionClutchRecordingStatusReceiver recordingStatusReceiver) {

        recordingStatusReceiver.recordingStarted();
        return null;
    }
}
