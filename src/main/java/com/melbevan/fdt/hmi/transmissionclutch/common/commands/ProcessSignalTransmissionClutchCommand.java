/*
 * Command that asks its receiver to process a signal and discards the receiver's boolean result.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ProcessSignalTransmissionClutchCommand extends AbstractCommand<ProcessSignalTransmissionClutchCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(ProcessSignalTransmissionClutchCommandReceiver receiver)
			throws RuntimeException {
		receiver.processSignal();
		// The Void result type leaves null as the only possible return value.
		return null;
	}

}
