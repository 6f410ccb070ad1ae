/*
 * Holds a node address and a parameter; when executed, it passes both to the receiver and returns
 * the receiver's description text as its result.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class DtcDescriptionMMLCommand extends AbstractCommand<DtcDescriptionMMLCommandReceiver, String, Exception> {

	private String nodeAddress;
	private String parameter;

	public DtcDescriptionMMLCommand(String nodeAddress, String parameter) {		
		this.nodeAddress = nodeAddress;
		this.parameter = parameter;
	}

	@Override
	public String execute(DtcDescriptionMMLCommandReceiver receiver) throws Exception {
		String dtcDescription = "";
		// Whatever the receiver returns, including null, goes back to the caller as is.
		return receiver.dtcDescriptions(nodeAddress, parameter);
	}

}
