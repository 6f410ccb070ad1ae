/*
 * Parameterless command that triggers the receiver's read-and-update of values, then returns null
 * because its result type is Void.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ReadDidAndUpdateValueCommand extends AbstractCommand<ReadDidAndUpdateValueCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(ReadDidAndUpdateValueCommandReceiver receiver) throws RuntimeException {
		
		receiver.readDidAndUpdateValues();
		return null;
	}

}
