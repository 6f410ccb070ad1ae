package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command object used to telling receiver to reset the live data display
 */
public class DataLoggerResetLiveDisplayCommand extends AbstractCommand<DataLoggerCommsCommandReceiver, Void, RuntimeException>
{
    /**
     * Tell the receiver to reset the live data display
     *
     * @param dataLoggerReceiver receiver of this command
     */
    @Override
    public Void execute(DataLoggerCommsCommandReceiver dataLoggerReceiver)
    {
        // No arguments are carried; what a reset clears is left entirely to the receiver.
        dataLoggerReceiver.resetLiveDisplay();
        return null;
    }
}
