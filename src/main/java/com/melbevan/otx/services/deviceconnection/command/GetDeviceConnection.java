/*
 * Command that fetches the receiver's VCI connection, base or not, and checks it against a class
 * chosen by the caller before returning it as a DeviceConnection.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;

/**
 * The device connection of the connected VCI, as the requested connection type.
 */
public class GetDeviceConnection extends AbstractCommand<DeviceConnectionService, DeviceConnection, DeviceConnectionException> {

    private final Class<?> type;

    private final boolean baseConnection;

    public GetDeviceConnection(Class<?> type, boolean baseConnection) {
        this.type = type;
        this.baseConnection = baseConnection;
    }

    @Override
    public DeviceConnection execute(DeviceConnectionService receiver) throws DeviceConnectionException {
        // Class.cast throws ClassCastException when the connection is not an instance of type, and
        // lets null through. The default service opens a connection on demand and returns a
        // PassThruVehicleConnection.
        return (DeviceConnection) type.cast(receiver.getVciConnection(baseConnection));
    }
}
