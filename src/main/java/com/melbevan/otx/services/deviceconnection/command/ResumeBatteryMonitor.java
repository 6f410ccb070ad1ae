/*
 * Command that resumes the receiver's battery monitor.
 */
package com.melbevan.otx.services.deviceconnection.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * Restarts battery voltage readings after PauseBatteryMonitor.
 */
public class ResumeBatteryMonitor extends AbstractCommand<DeviceConnectionService, Void, RuntimeException> {

    @Override
    public Void execute(DeviceConnectionService receiver) throws RuntimeException {
        // In the default service this only clears the paused flag and pushes nothing, so listeners
        // keep the paused marker until the next periodic reading.
        receiver.resumeBatteryMonitor();
        return null;
    }
}
