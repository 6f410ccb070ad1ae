/*
 * Command that, when executed, calls stopNetwork on the supplied receiver and returns null. Its
 * declared failure type is RuntimeException, so it throws no checked exceptions.
 */
package com.melbevan.fdt.hmi.network.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopCommand extends AbstractCommand<StopCommandReceiver, Void, RuntimeException>
{

	private static final transient Logger LOG = LoggerFactory.getLogger(StopCommand.class);
	
	public Void execute(StopCommandReceiver stopCommandReceiver) 
	{
		stopCommandReceiver.stopNetwork();
		return null;
	}
	
}
