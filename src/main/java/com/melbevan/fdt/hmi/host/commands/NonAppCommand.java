/*
 * Stateless command that calls stopServiceReq on its receiver and returns null, as Void requires.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class NonAppCommand extends AbstractCommand<NonAppCommandReceiver, Void, Exception> {

	@Override
	public Void execute(NonAppCommandReceiver receiver) throws Exception {
		receiver.stopServiceReq();
		return null;
	}

}
