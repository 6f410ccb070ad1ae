/*
 * Callback that PidInOutCommandedModeCommand.execute notifies once per run: success with the
 * released items when its code is zero, error otherwise.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;

/**
 * Receiver of the outcome of a PidInOutCommandedModeCommand
 */
public interface PidInOutCommandedModeCommandOriginator {
    void success(PidInOutCommandedModeCommand pidInOutCommandedModeCommand, List<MDLItem> releasedRuntimeCommandsAndSignals);

    void error(PidInOutCommandedModeCommand pidInOutCommandedModeCommand);
}
