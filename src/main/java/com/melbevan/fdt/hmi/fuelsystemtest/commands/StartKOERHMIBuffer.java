/*
 * Command that has a KOER receiver start its HMI buffer: execute makes that one call and returns
 * null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StartKOERHMIBuffer extends
		AbstractCommand<FTKoerCommandReceiver, Void, RuntimeException> {

	@Override
	public Void execute(FTKoerCommandReceiver receiver) {

		receiver.startKOERHMIBuffer();
		return null;
	}
}
