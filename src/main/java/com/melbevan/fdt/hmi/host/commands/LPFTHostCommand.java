/*
 * Stateless command that asks its receiver to stop a service request and yields no result.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class LPFTHostCommand extends AbstractCommand<LPFTHostCommandReceiver, Void, Exception>{

	@Override
	public Void execute(LPFTHostCommandReceiver receiver) throws Exception {
		receiver.stopServiceReq();
		return null;
	}

}
