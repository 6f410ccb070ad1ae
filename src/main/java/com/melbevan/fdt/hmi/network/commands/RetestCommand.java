/*
 * Command that, when executed, calls retest on the supplied receiver and returns null as its Void
 * result. Its declared failure type is RuntimeException, so it throws no checked exceptions.
 */
package com.melbevan.fdt.hmi.network.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException>{

	private static final transient Logger LOG = LoggerFactory.getLogger(RetestCommand.class);
	
	public Void execute(RetestCommandReceiver restestCommandReceiver) 
	{
		restestCommandReceiver.retest();
		return null;
	}
	
}
