/*
 * Argument-free command that returns the system service's SystemRequirements, which pair this PC's
 * data with the program's requirements, exactly as the service builds them.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.SystemRequirements;

/**
 * The PC requirements and this PC's data.
 */
public class GetSystemRequirements extends AbstractCommand<SystemInformation, SystemRequirements, RuntimeException> {

    @Override
    public SystemRequirements execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getSystemRequirements();
    }
}
