/*
 * Command that, when executed, asks an FTCommandReceiver to rerun the RIF test and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestRIFTestCommand extends
		AbstractCommand<FTCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.retestRIFTest();
		return null;
	}
}
