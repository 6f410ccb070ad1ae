/*
 * Command that asks its receiver whether the VCI torch is lit, returning the answer as a Boolean.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.TorchServiceException;

/**
 * Asks whether the torch of the connected VCI is lit.
 */
public class IsTorchActive extends AbstractCommand<DeviceConnectionService, Boolean, TorchServiceException> {

    @Override
    public Boolean execute(DeviceConnectionService receiver) throws TorchServiceException {
        // Nothing is caught here, so a TorchServiceException from the receiver reaches the caller
        // of execute unchanged.
        return receiver.isTorchActive();
    }
}
