/*
 * Command that stores a new VCI transport type on its receiver.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.UnknownDeviceTypeException;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Sets the transport used for the next VCI connection.
 */
public class UpdateVciConnectionType extends AbstractCommand<DeviceConnectionService, Void, UnknownDeviceTypeException> {

    private final VciConnectionType type;

    public UpdateVciConnectionType(VciConnectionType type) {
        this.type = type;
    }

    @Override
    public Void execute(DeviceConnectionService receiver) throws UnknownDeviceTypeException {
        // The default service only records the value, null included. An open connection is left as
        // it is, and connectToVci does not read the type, so no device is reopened by this
        // command.
        receiver.updateVciConnectionType(type);
        return null;
    }
}
