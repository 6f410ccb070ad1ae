/*
 * Command that asks its receiver whether the connected VCI offers a torch, returning the answer as
 * a Boolean.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.TorchServiceException;

/**
 * Asks whether the connected VCI has a torch.
 */
public class IsTorchSupported extends AbstractCommand<DeviceConnectionService, Boolean, TorchServiceException> {

    @Override
    public Boolean execute(DeviceConnectionService receiver) throws TorchServiceException {
        // No handling is done here, so any TorchServiceException the receiver throws passes
        // straight to whoever executes the command.
        return receiver.isTorchSupported();
    }
}
