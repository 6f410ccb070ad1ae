/*
 * Fetches the system requirements once, through the command invoker, when getInstance first runs.
 * The cached result then serves the current and the required SystemData, and the major browser
 * version is parsed from the current data.
 */
package com.melbevan.fdt.hmi.core.sysinfo;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.system.SystemData;
import com.melbevan.otx.services.system.SystemRequirements;
import com.melbevan.otx.services.system.command.GetSystemRequirements;

/**
 * SystemDataProvider provides access to SystemData 
 * Singleton
 *
 */
public class SystemDataProvider 
{
	private final SystemRequirements systemRequirements;
	/**
	 * Stays null until the first getInstance call, so the command runs only on first access.
	 */
	private static SystemDataProvider instance=null;
	
	private SystemDataProvider()
	{
		GetSystemRequirements getSystemRequirements = new GetSystemRequirements();
		systemRequirements = CommandHelper.getCommandInvoker().invoke(getSystemRequirements);
	}
	
	
	public static synchronized SystemDataProvider getInstance()
	{
		if (instance==null)
			instance = new SystemDataProvider();
		return instance;
	}
	
	public SystemData getCurrent() {
		return systemRequirements.getCurrent();
	}
	
	public SystemData getRequirements() {
		return systemRequirements.getRequirements();
	}
	
	public int getBrowserVersion() {
		String webBrowser = systemRequirements.getCurrent().getWebBrowser();
		// Expects the current browser string to hold the prefix, then the version, then a dot. For
		// "Internet Explorer 11.0" the prefix ends at index 18 and the dot is at 20, so
		// substring(18, 20) parses to 11.
		return Integer.parseInt(webBrowser.substring(webBrowser.indexOf("Internet Explorer ") + "Internet Explorer ".length() ,webBrowser.indexOf('.')));
	}
}
