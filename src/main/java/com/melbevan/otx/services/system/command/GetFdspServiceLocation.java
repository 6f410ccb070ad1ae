/*
 * Command that captures a dealer-server service type and the motorcraft flag when it is built. On
 * execute, it asks the system service for that service's location and returns the string
 * unchanged. Both fields are final, so one instance always asks the same question.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.FdspServiceType;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The location of a dealer server service.
 */
public class GetFdspServiceLocation extends AbstractCommand<SystemInformation, String, RuntimeException> {

    private final FdspServiceType serviceType;
    private final boolean motorcraft;

    public GetFdspServiceLocation(FdspServiceType serviceType, boolean motorcraft) {
        this.serviceType = serviceType;
        this.motorcraft = motorcraft;
    }

    @Override
    public String execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getFdspServiceLocation(serviceType, motorcraft);
    }
}
