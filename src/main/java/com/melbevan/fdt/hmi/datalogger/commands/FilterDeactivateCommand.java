package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * Removes Filter information specific to the command driven down to the {@link FilterConfigurationCommandReceiver}
 */
public class FilterDeactivateCommand extends AbstractCommand<FilterConfigurationCommandReceiver, Boolean, Exception>
{
    /**
     * Fixed at construction; nothing in this class changes them later.
     */
    private int nodeAddress;
    private NetworkType networkType;

    /**
     * Constructor which initializes parameters required to remove filter
     * @param nodeAddress - identifies node
     * @param networkType - identifies network
     */
    public FilterDeactivateCommand(int nodeAddress, NetworkType networkType)
    {
        this.nodeAddress = nodeAddress;
        this.networkType = networkType;
    }

    /**
     * Execute removeFilter with specific command information
     * @param receiver - implements method for filter removal
     * @return whether the filter was successfully removed
     * @throws Exception - connection trouble
     */
    @Override
    public Boolean execute(FilterConfigurationCommandReceiver receiver) throws Exception
    {
        // The receiver declares no checked exceptions, so only unchecked ones can leave here. The
        // result is autoboxed and never null, so callers may unbox it directly.
        return receiver.requestDisableDiagFilter(nodeAddress, networkType);
    }
}
