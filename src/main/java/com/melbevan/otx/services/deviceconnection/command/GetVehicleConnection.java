/*
 * Command that requests a vehicle connection from its receiver, passing along a device type and a
 * keepOpen flag fixed at construction.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Opens (or returns the open) vehicle connection through the connected VCI.
 */
public class GetVehicleConnection extends AbstractCommand<DeviceConnectionService, VehicleConnection, VehicleConnectionException> {

    private final Class<?> deviceType;

    private final boolean keepOpen;

    public GetVehicleConnection(Class<?> deviceType, boolean keepOpen) {
        this.deviceType = deviceType;
        this.keepOpen = keepOpen;
    }

    @Override
    public VehicleConnection execute(DeviceConnectionService receiver) throws VehicleConnectionException {
        // The default service first opens a VCI if none is open. It then refuses with
        // BatteryVoltageException, a VehicleConnectionException subtype, when the battery reads
        // below 9000 mV, for example 8500 mV.
        return receiver.getVehicleConnection(deviceType, keepOpen);
    }
}
