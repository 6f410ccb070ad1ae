package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * TransmissionClutchRecordingFailedCommand Command implementation for TransmissionClutchRecordingFailedCommandReceiver
 *
 */
public class TransmissionClutchRecordingFailedCommand extends
AbstractCommand<TransmissionClutchRecordingFailedCommandReceiver, Void, RuntimeException> {

    /**
     * No failure details are passed on. The receiver is only told to stop the application, and
     * null is returned.
     */
    @Override
    public Void execute(TransmissionClutchRecordingFailedCommandReceiver receiver) throws RuntimeException {

        // Bring down Transmission Clutch Leak Test Application
        receiver.stopTransmissionApp();

        return null;
    }

}
