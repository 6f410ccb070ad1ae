/*
 * Command that reads the VCI transport type from its receiver.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * The transport used to reach the VCI.
 */
public class GetVciConnectionType extends AbstractCommand<DeviceConnectionService, VciConnectionType, RuntimeException> {

    @Override
    public VciConnectionType execute(DeviceConnectionService receiver) throws RuntimeException {
        // The default service starts at WIRED and returns whatever UpdateVciConnectionType last
        // stored, without asking the device.
        return receiver.getVciConnectionType();
    }
}
