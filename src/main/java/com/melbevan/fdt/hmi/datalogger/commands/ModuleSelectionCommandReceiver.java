package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;
import java.util.Map;

/**
 * Describes the object interested in issuing a request for PIDs in use information
 */
public interface ModuleSelectionCommandReceiver
{
    /**
     * Returns percentage based on the command or signal provides
     * @param commandsAndSignals to used for calculated percentage information
     * @return a Map of node and percentage
     */
    Map<Integer, Integer> getPercentage(final List<? extends MDLItem> commandsAndSignals);
}
