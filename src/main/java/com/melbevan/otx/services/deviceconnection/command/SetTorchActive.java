/*
 * Command that switches the VCI torch to the on or off state fixed at construction.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.TorchServiceException;

/**
 * Switches the torch of the connected VCI on or off.
 */
public class SetTorchActive extends AbstractCommand<DeviceConnectionService, Void, TorchServiceException> {

    private final boolean active;

    public SetTorchActive(boolean active) {
        this.active = active;
    }

    @Override
    public Void execute(DeviceConnectionService receiver) throws TorchServiceException {
        // The state is handed to the receiver as given, and any failure comes back as
        // TorchServiceException without handling here.
        receiver.setTorchActive(active);
        return null;
    }
}
