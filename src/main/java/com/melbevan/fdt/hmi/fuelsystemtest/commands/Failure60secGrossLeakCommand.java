/*
 * Command that forwards to FTKOEOCommandReceiver.failure60secGrossLeak when executed and returns
 * null as its Void result.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class Failure60secGrossLeakCommand extends AbstractCommand <FTKOEOCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTKOEOCommandReceiver receiver) {
		receiver.failure60secGrossLeak();
		return null;
	}
}
