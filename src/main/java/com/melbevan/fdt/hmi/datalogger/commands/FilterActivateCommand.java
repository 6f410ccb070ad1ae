package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * Create Filter by following information specific to the command driven down to the {@link FilterConfigurationCommandReceiver}
 */
public class FilterActivateCommand extends AbstractCommand<FilterConfigurationCommandReceiver, Boolean, Exception>
{
    /**
     * Fixed at construction and never changed, so one command always targets the same node and
     * network.
     */
    private int nodeAddress;
    private NetworkType networkType;

    /**
     * Constructor which initializes parameters required to creation filter
     * @param nodeAddress - identifies node
     * @param networkType - identifies network
     */
    public FilterActivateCommand(int nodeAddress, NetworkType networkType)
    {
        this.nodeAddress = nodeAddress;
        this.networkType = networkType;
    }

    /**
     * Execute createFilter with specific command information
     * @param receiver - implements method for filter creation
     * @return {@link Boolean} - true if filter was created successfully
     * @throws Exception - filter already created or connection trouble
     */
    @Override
    public Boolean execute(FilterConfigurationCommandReceiver receiver) throws Exception
    {
        // The receiver declares no checked exceptions, so only unchecked ones can leave here. The
        // result is autoboxed and never null.
        return receiver.requestEnableDiagFilter(nodeAddress, networkType);
    }
}
