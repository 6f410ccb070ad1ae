package com.melbevan.otx.services.vci.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vci.VCIService;

/**
 * Forgets the USB device seen last, so the next attach is reported as a new connection.
 */
public class ResetPreviousUsbDevice extends AbstractCommand<VCIService, Void, RuntimeException> {

    @Override
    public Void execute(VCIService receiver) {
        receiver.resetPreviousUsbDevice();
        return null;
    }
}
