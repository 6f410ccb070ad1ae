/*
 * Command that passes one ProgrammingMode to the VehicleService's startPrograming and returns null
 * as its Void result; no checked exception is declared, so only unchecked ones can leave execute.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.ProgrammingMode;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Starts module programming in the given mode.
 */
public class StartPrograming extends AbstractCommand<VehicleService, Void, RuntimeException> {

    private final ProgrammingMode mode;

    public StartPrograming(ProgrammingMode mode) {
        this.mode = mode;
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.startPrograming(mode);
        return null;
    }
}
