/*
 * Command whose execute forwards to the KOEO receiver's start10secGrossLeakPressure call and
 * returns null for its Void result.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class Start10SecGrossLeakPressureCommand extends
		AbstractCommand<FTKOEOCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(FTKOEOCommandReceiver receiver) {
		receiver.start10secGrossLeakPressure();
		return null;
	}
}
