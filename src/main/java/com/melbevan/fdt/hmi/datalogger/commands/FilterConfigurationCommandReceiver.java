package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * User of Filter command should implement for creation/removal of filter in utilised in communication
 *
 */
public interface FilterConfigurationCommandReceiver
{
    /**
     * User of Filter command shall implement for creation of filter in communication channel
     * @param nodeAddress - identifies node
     * @param networkType - identifies network (CAN)
     * @return whether filter was successfully created
     */
    boolean requestEnableDiagFilter(int nodeAddress, NetworkType networkType);

    /**
     * User of Filter command shall implement for removal of filter in communication channel
     * @param nodeAddress - identifies node
     * @param networkType - identifies network (CAN)
     * @return whether the filter was removed
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean requestDisableDiagFilter(int nodeAddress, NetworkType networkType);
}
