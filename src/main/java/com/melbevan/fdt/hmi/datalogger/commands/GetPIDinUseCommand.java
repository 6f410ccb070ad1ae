package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;
import java.util.Map;

/**
 * Encapsulates a request for PIDs in use information
 */
public class GetPIDinUseCommand extends AbstractCommand<ModuleSelectionCommandReceiver, Map<Integer, Integer>, RuntimeException>
{
    private List<MDLItem> commandsAndSignals;

    /**
     * Creates the Command
     * @param commandsAndSignals list to use for getting counts of pids in use
     */
    public GetPIDinUseCommand(List<MDLItem> commandsAndSignals)
    {
        this.commandsAndSignals = commandsAndSignals;
    }

    /**
     * The list goes straight through; the receiver accepts any List of MDLItem subtypes and
     * returns percentages keyed by node.
     */
    @Override
    public Map<Integer, Integer> execute(ModuleSelectionCommandReceiver receiver)
    {
        // the receiver implements the percentage count retrieval
        return receiver.getPercentage(commandsAndSignals);
    }
}
