/*
 * Command that reads the vehicle identification number over a VehicleConnection given at
 * construction; the receiver sends the request and decodes the answer.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Reads the VIN over the given connection (OBD mode 09, info type 02).
 */
public class ReadVinFromVehicle extends AbstractCommand<DeviceConnectionService, String, VehicleConnectionException> {

    private final VehicleConnection connection;

    public ReadVinFromVehicle(VehicleConnection connection) {
        this.connection = connection;
    }

    @Override
    public String execute(DeviceConnectionService receiver) throws VehicleConnectionException {
        // The default service returns null when no answer carries a full VIN, so null means no
        // usable answer rather than a failure. Transport errors arrive as
        // VehicleConnectionException.
        return receiver.readVinFromVehicle(connection);
    }
}
