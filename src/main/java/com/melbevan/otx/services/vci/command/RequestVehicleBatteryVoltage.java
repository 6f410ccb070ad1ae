package com.melbevan.otx.services.vci.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vci.VCIService;

/**
 * Reads the vehicle battery voltage, in millivolts, through the connected VCI; -1 without one.
 */
public class RequestVehicleBatteryVoltage extends AbstractCommand<VCIService, Integer, RuntimeException> {

    @Override
    public Integer execute(VCIService receiver) {
        return receiver.requestVehicleBatteryVoltage();
    }
}
