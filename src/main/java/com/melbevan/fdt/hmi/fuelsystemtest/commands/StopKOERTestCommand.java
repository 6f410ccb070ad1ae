/*
 * Command that asks an FTCommandReceiver to stop the KOER test and returns null as its Void
 * result.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StopKOERTestCommand extends
		AbstractCommand<FTCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.stopKOERTest();
		return null;
	}
}
