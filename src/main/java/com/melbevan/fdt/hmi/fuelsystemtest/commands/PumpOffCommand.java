/*
 * Command that calls pumpOff on the KOEO receiver it executes against and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PumpOffCommand extends AbstractCommand <FTKOEOCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTKOEOCommandReceiver receiver) {
		receiver.pumpOff();
		return null;
	}
}
