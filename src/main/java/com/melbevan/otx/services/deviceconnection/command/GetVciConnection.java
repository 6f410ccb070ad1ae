/*
 * Command that asks its receiver for the VCI device connection, carrying whether the base
 * connection is wanted.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * The device connection of the connected VCI, connecting the preferred one when none is.
 */
public class GetVciConnection extends AbstractCommand<DeviceConnectionService, DeviceConnection, DeviceConnectionException> {

    private final boolean baseConnection;

    public GetVciConnection(boolean baseConnection) {
        this.baseConnection = baseConnection;
    }

    @Override
    public DeviceConnection execute(DeviceConnectionService receiver) throws DeviceConnectionException {
        // When no open connection exists, the default service connects the user's preferred
        // installed VCI, or else the first installed one. It throws DeviceConnectionException when
        // none can be opened.
        return receiver.getVciConnection(baseConnection);
    }
}
