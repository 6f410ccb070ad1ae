/*
 * Command that asks the VehicleIDService to start the tool of the given ExternalToolType and
 * returns the ExternalToolStatus the receiver reports; no checked exception is declared.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.ExternalToolStatus;
import com.melbevan.otx.services.vehicle.ExternalToolType;
import com.melbevan.otx.services.vehicle.VehicleIDService;

/**
 * Starts the external diagnostic program.
 */
public class LaunchExternalTool extends AbstractCommand<VehicleIDService, ExternalToolStatus, RuntimeException> {

    /**
     * The same kind of tool selector the installed check takes.
     */
    private final ExternalToolType type;

    public LaunchExternalTool(ExternalToolType type) {
        this.type = type;
    }

    @Override
    public ExternalToolStatus execute(VehicleIDService receiver) {
        return receiver.launchExternalTool(type);
    }
}
