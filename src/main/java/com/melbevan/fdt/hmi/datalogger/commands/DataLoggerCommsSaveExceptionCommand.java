package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This Command is used to send exception information that have been caught during communication with the node to be displayed
 * in the details pane. Commands will raise RuntimeExceptions so this class is used to hold on to information for as short a
 * time as possible for display later.
 */
public class DataLoggerCommsSaveExceptionCommand extends AbstractCommand<DataLoggerCommsCommandReceiver, Void, RuntimeException>
{
    /**
     * Held only until execute hands it to the receiver; the command never rethrows it.
     */
    private final Exception lastException;

    /**
     * Creates a new DataLoggerCommsSaveExceptionCommand
     *
     * @param lastException - the Exception that needs to be saved
     */
    public DataLoggerCommsSaveExceptionCommand(Exception lastException)
    {
        this.lastException = lastException;
    }

    @Override
    public Void execute(DataLoggerCommsCommandReceiver receiver)
    {
        // A null exception is skipped, so whatever the receiver saved earlier is kept rather than
        // cleared.
        if (lastException != null)
        {
            receiver.saveLastException(lastException);
        }
        return null;
    }
}
