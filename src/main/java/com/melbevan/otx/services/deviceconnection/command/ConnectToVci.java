/*
 * Command that holds a VCIDevice and a base connection flag and passes both unchanged to
 * DeviceConnectionService.connectToVci, returning null and letting DeviceConnectionException
 * through.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Connects the given VCI, closing the one connected before.
 */
public class ConnectToVci extends AbstractCommand<DeviceConnectionService, Void, DeviceConnectionException> {

    private final VCIDevice device;

    private final boolean baseConnection;

    /**
     * Neither argument is checked, so a null device reaches the service as it is.
     */
    public ConnectToVci(VCIDevice device, boolean baseConnection) {
        this.device = device;
        this.baseConnection = baseConnection;
    }

    @Override
    public Void execute(DeviceConnectionService receiver) throws DeviceConnectionException {
        receiver.connectToVci(device, baseConnection);
        return null;
    }
}
