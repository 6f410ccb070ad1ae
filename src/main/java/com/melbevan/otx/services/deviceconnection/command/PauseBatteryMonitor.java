/*
 * Command that pauses the receiver's battery monitor and returns nothing.
 */
package com.melbevan.otx.services.deviceconnection.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;

/**
 * Stops battery voltage readings until ResumeBatteryMonitor; listeners see -2 V meanwhile.
 */
public class PauseBatteryMonitor extends AbstractCommand<DeviceConnectionService, Void, BatteryVoltageException> {

    @Override
    public Void execute(DeviceConnectionService receiver) throws BatteryVoltageException {
        // The default service sets its paused flag and pushes one BATTERY_VOLTAGE notification at
        // once, so listeners see the marker before the next periodic poll.
        receiver.pauseBatteryMonitor();
        // A Void result can only be null.
        return null;
    }
}
