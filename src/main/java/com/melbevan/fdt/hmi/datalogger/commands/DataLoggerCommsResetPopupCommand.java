package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to show the comms reset popup.
 * 
 */
public class DataLoggerCommsResetPopupCommand extends AbstractCommand<DataLoggerCommsCommandReceiver, Void, RuntimeException> 
{
    
	/**
	 * Execute command.
	 */
    @Override
    public Void execute(final DataLoggerCommsCommandReceiver commandStatusReceiver) 
    {
        // The boolean status from showPopup is discarded. This command always returns null.
        commandStatusReceiver.showPopup();
        return null;
    }
}
