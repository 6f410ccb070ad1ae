/*
 * Command that, when executed, tells the given FTCommandReceiver to continue the RIF test and
 * returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ContinueRIFTestCommand extends AbstractCommand <FTCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.continueRIFTest();
		return null;
	}
}
