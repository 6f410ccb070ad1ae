/*
 * Command that, when executed, tells the given FTCommandReceiver to continue the KOER test and
 * returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ContinueKOERTestCommand extends AbstractCommand <FTCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.continueKOERTest();
		return null;
	}
}
