/*
 * Command sent to the VehicleIDService rather than the VehicleService, asking whether the tool of
 * the given ExternalToolType is installed; the answer is boxed as Boolean because a generic type
 * argument must be a reference type.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.ExternalToolType;
import com.melbevan.otx.services.vehicle.VehicleIDService;

/**
 * Whether the external diagnostic program is installed on this machine.
 */
public class IsExternalToolInstalled extends AbstractCommand<VehicleIDService, Boolean, RuntimeException> {

    private final ExternalToolType type;

    public IsExternalToolInstalled(ExternalToolType type) {
        this.type = type;
    }

    @Override
    public Boolean execute(VehicleIDService receiver) {
        return receiver.isExternalToolInstalled(type);
    }
}
