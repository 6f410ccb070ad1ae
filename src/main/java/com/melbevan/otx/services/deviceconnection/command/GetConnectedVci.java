/*
 * Command that asks its DeviceConnectionService receiver for the VCI it is connected to and
 * returns the answer unchanged.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * The VCI currently connected, or null.
 */
public class GetConnectedVci extends AbstractCommand<DeviceConnectionService, VCIDevice, RuntimeException> {

    @Override
    public VCIDevice execute(DeviceConnectionService receiver) throws RuntimeException {
        // With DefaultDeviceConnectionService this is null until connectToVci succeeds, and null
        // again after a disconnect.
        return receiver.getConnectedVci();
    }
}
