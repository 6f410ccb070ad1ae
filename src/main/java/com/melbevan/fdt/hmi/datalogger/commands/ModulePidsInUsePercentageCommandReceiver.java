package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * Receives the whole command, including its changeable results map.
 */
public interface ModulePidsInUsePercentageCommandReceiver
{
    /**
     * sets the Pid count for the module display
     *
     * @param moduleCount the count of the percentage count for the pids against the module
     */
    void updateModulePidsInUsePercentage(ModulePidsInUsePercentageCommand moduleCount);
}
