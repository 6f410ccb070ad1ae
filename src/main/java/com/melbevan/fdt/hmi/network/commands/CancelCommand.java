/*
 * Command that, when executed, calls cancelNetworkTest on the receiver passed in and returns null
 * as its Void result.
 */
package com.melbevan.fdt.hmi.network.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CancelCommand extends AbstractCommand<CancelCommandReceiver, Void, RuntimeException>{

	
	public Void execute(CancelCommandReceiver cancelCommandReceiver) 
	{
		cancelCommandReceiver.cancelNetworkTest();
		return null;
	}
	
}
