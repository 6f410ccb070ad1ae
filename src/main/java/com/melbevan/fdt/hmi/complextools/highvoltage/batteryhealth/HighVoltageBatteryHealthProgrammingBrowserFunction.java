/*
 * Creates the four battery health JavaScript functions on a browser, all bound to one application
 * object. It keeps them in a list so they can be disposed together later.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighVoltageBatteryHealthProgrammingBrowserFunction implements CustomBrowserFunctions {

	private static final Logger LOG = LoggerFactory.getLogger(HighVoltageBatteryHealthProgrammingBrowserFunction.class);
	/**
	 * Filled by createFunctions and emptied by disposeFunctions. Calling createFunctions twice
	 * without disposing in between leaves both sets in the list.
	 */
	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	
	private HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication;
	
	public HighVoltageBatteryHealthProgrammingBrowserFunction(HmiApplicationManager hmiApplicationManager, HighVoltageBattHealthProgrammingHmiApplication genericHmiApplication) {
		this.highVoltageBattHealthProgrammingHmiApplication = genericHmiApplication;
	}
	
	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	/**
	 * Registers the battery health browser functions on the given browser.
	 * @param browser Browser object
	 */
	@Override
	public boolean createFunctions(Browser browser) {
		boolean success = true;
		LOG.info("Registered!");
		// The &= keeps success false once any add reports false, while every later function is
		// still created and listed.
		success &= browserFunctions.add(new HVHealthGetTestResultsFunction(browser, highVoltageBattHealthProgrammingHmiApplication));
		success &= browserFunctions.add(new HVHealthUpdateChecksumFunction(browser, highVoltageBattHealthProgrammingHmiApplication));
		success &= browserFunctions.add(new HVHealthHybridFuncSelectFunction(browser, highVoltageBattHealthProgrammingHmiApplication));
		success &= browserFunctions.add(new HVHealthParamInfoFunction(browser, highVoltageBattHealthProgrammingHmiApplication));
		if (!success)
		{
			LOG.error("Failed to register functions!");
		}
		return success;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disposeFunctions() {

		for (BrowserFunction browserFunction : browserFunctions) 
		{
			// Disposing a BrowserFunction removes its name from the page, so scripts can no longer
			// call it.
			browserFunction.dispose();
		}
		// The application reference is cleared here, so call createFunctions again only on a new
		// instance.
		highVoltageBattHealthProgrammingHmiApplication = null;
		browserFunctions.clear();
	}

}
