package com.melbevan.otx.services.deviceconnection.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Closes the measurement (VCM M) connection, if one is open.
 */
public class CloseMeasurementConnection extends AbstractCommand<DeviceConnectionService, Void, RuntimeException> {

    @Override
    public Void execute(DeviceConnectionService receiver) throws RuntimeException {
        receiver.closeMeasurementConnection();
        return null;
    }
}
