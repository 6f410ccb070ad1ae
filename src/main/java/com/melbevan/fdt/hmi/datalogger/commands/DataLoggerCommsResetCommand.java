package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to reset streams in Comms and all associated resources.
 * 
 * 
 */
public class DataLoggerCommsResetCommand extends
		AbstractCommand<DataLoggerCommsCommandReceiver, Void, RuntimeException> {

	/**
	 * Delegates to resetCommsClean. The Void result is always null.
	 */
	@Override
	public Void execute(DataLoggerCommsCommandReceiver dataLoggerReceiver) {
		dataLoggerReceiver.resetCommsClean();
		return null;
	}

}
