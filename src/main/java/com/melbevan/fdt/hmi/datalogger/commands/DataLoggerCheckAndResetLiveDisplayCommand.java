package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to check and reset (if needed) live display.
 *
 */
public class DataLoggerCheckAndResetLiveDisplayCommand extends
		AbstractCommand<DataLoggerCommsCommandReceiver, Void, RuntimeException> 
		{

	/**
	 * Delegates to the receiver. The Void result is always null.
	 */
	@Override
	public Void execute(DataLoggerCommsCommandReceiver dataLoggerReceiver) {
		dataLoggerReceiver.checkAndResetLiveDisplay();
		return null;
	}

}
