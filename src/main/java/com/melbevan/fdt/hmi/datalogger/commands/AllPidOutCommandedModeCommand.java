/*
 * Command that takes every item out of commanded mode through the output-state receiver, then
 * hands the list the receiver returns to an optional originator callback; execute itself always
 * returns null.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;

public class AllPidOutCommandedModeCommand extends AbstractCommand<OutputStateControlCommandReceiver, Void, RuntimeException> {

    private PidInOutCommandedModeCommandOriginator pidInOutCommandedModeCommandOriginator;

    public AllPidOutCommandedModeCommand(PidInOutCommandedModeCommandOriginator pidInOutCommandedModeCommandOriginator) {
        this.pidInOutCommandedModeCommandOriginator = pidInOutCommandedModeCommandOriginator;
    }


    @Override
    public Void execute(OutputStateControlCommandReceiver outputStateControlCommandReceiver) {

        List<MDLItem> releasedRuntimeCommandsAndSignals = outputStateControlCommandReceiver.exitAllCommandedMode();

        // The originator may be null; then the returned list is dropped and nothing is reported.
        if(pidInOutCommandedModeCommandOriginator != null) {
            // The first argument is passed as null here; only the list carries data.
            pidInOutCommandedModeCommandOriginator.success(null, releasedRuntimeCommandsAndSignals);
        }

        return null;
    }
}
