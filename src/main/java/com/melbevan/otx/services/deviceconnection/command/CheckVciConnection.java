/*
 * Command with no state that returns DeviceConnectionService.checkVciConnection as a Boolean,
 * letting any DeviceConnectionException pass to the caller.
 */
package com.melbevan.otx.services.deviceconnection.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;

/**
 * True when a VCI is connected.
 */
public class CheckVciConnection extends AbstractCommand<DeviceConnectionService, Boolean, DeviceConnectionException> {

    @Override
    public Boolean execute(DeviceConnectionService receiver) throws DeviceConnectionException {
        // The boolean is boxed, so the result is never null.
        return receiver.checkVciConnection();
    }
}
