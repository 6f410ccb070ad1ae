/*
 * Command that asks its receiver for the measurement-module API, carrying the keepOpen flag chosen
 * when the command was built.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * The open measurement module (VCM M) API, opening it when needed.
 */
public class GetMeasurementConnection extends AbstractCommand<DeviceConnectionService, JMmApiInterface, DeviceConnectionException> {

    private final boolean keepOpen;

    public GetMeasurementConnection(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public JMmApiInterface execute(DeviceConnectionService receiver) throws DeviceConnectionException {
        // The default service opens the API once through VcmmConnectionSource and returns that
        // same instance on later calls, until closeMeasurementConnection clears it.
        return receiver.getMeasurementConnection(keepOpen);
    }
}
