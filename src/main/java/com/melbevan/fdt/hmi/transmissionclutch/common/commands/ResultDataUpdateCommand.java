/*
 * Parameterless command that tells its receiver to update result values, then returns null because
 * its result type is Void.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ResultDataUpdateCommand extends AbstractCommand<ResultDataUpdateCommandReceiver, Void, RuntimeException> {
	
	@Override
	public Void execute(ResultDataUpdateCommandReceiver receiver) throws RuntimeException {
		receiver.updateResultValue();
		return null;
	}

}
