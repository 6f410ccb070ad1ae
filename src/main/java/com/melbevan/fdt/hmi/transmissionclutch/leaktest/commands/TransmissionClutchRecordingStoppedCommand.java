/*
 * Stateless counterpart of the recording-started command: it calls recordingStopped on a recording
 * status receiver and always returns null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * TransmissionClutchRecordingStoppedCommand notifies the receiver that
 * recording has stopped.
 */
public class TransmissionClutchRecordingStoppedCommand
        extends
        AbstractCommand<TransmissionClutchRecordingStatusReceiver, Void, RuntimeException> {
    @Override
    public Void execute(
            TransmissionClutchRecordingStatusReceiver recordingStatusReceiver) {

        recordingStatusReceiver.recordingStopped();
        return null;
    }
}
