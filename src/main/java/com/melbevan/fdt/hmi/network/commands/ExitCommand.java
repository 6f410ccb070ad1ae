/*
 * Command that, when executed, calls exitNetwork on the supplied receiver and returns null,
 * because its result type is Void. It declares RuntimeException, so it adds no checked exceptions.
 */
package com.melbevan.fdt.hmi.network.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitCommand extends AbstractCommand<ExitCommandReceiver, Void, RuntimeException>
{	
	private static final transient Logger LOG = LoggerFactory.getLogger(ExitCommand.class);

	public Void execute(ExitCommandReceiver exitCommandReceiver) 
	{
		exitCommandReceiver.exitNetwork();
		return null;
	}
}
