/*
 * Command that asks the FTCommandReceiver to retest KOER through retestKOERTest and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestKOERTestCommand extends AbstractCommand<FTCommandReceiver, Void, RuntimeException> {

	@Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.retestKOERTest();
		return null;
	}
}
