/*
 * Command that asks the FTCommandReceiver to retest KOEO through retestKOEOTest and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestKOEOTestCommand extends AbstractCommand<FTCommandReceiver, Void, RuntimeException> {

	@Override
	public Void execute(FTCommandReceiver receiver) {
		receiver.retestKOEOTest();
		return null;
	}
}
