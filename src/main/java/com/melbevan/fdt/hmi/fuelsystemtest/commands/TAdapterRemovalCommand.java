/*
 * Command forwarding to the receiver's tAdapterRemoval call; any RuntimeException the receiver
 * throws passes straight out of execute.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TAdapterRemovalCommand extends
		AbstractCommand<FTCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(FTCommandReceiver receiver) throws RuntimeException {
		receiver.tAdapterRemoval();
		return null;
	}
}
