/*
 * Holds one process-wide CommandInvoker that other code fetches through getCommandInvoker. It is
 * set either directly by initialize or by looking up the invoker service in an OSGi bundle
 * context, and it stays null until one of these has run.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.invoker.CommandInvoker;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CommandHelper {

	private static CommandInvoker commandInvoker = null;
	
	/**
     * Sets the command invoker.
     * @param invoker command invoker
     */
	public static void initialize(CommandInvoker invoker){
		commandInvoker = invoker;
    }
	
	public static synchronized void createCommandInvoker(BundleContext context){
		ServiceReference serviceRef = context.getServiceReference(CommandInvoker.class);
    	commandInvoker = (CommandInvoker) context.getService(serviceRef);
	}
	
	public static synchronized CommandInvoker getCommandInvoker(){
		return commandInvoker;
	}
}
