/*
 * Command that calls failurePumpOn on the KOEO receiver it is executed against and returns null.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class FailurePumpOnCommand extends AbstractCommand <FTKOEOCommandReceiver, Void, RuntimeException>{

    @Override
	public Void execute(FTKOEOCommandReceiver receiver) {
		receiver.failurePumpOn();
		return null;
	}
}
