/*
 * Command that signals the end of KOEO measurement by calling measurementComplete on the receiver
 * and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class KOEOTestCompleteCommand extends AbstractCommand<FTKOEOCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTKOEOCommandReceiver receiver) {
		receiver.measurementComplete();
		return null;
	}
}
