/*
 * Bundles the four Mode 6 JavaScript bridge functions so a web tab can create them for its browser
 * and dispose of them together. All of them are built around the same Mode6HmiWebApplication,
 * which holds the results they serve.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode6BrowserFunctions implements CustomBrowserFunctions{
	private static final transient Logger LOG = LoggerFactory.getLogger(Mode6BrowserFunctions.class);

	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	private Mode6HmiWebApplication mode6HmiApplication;

	public Mode6BrowserFunctions(Mode6HmiWebApplication mode6HmiApplication){
		this.mode6HmiApplication = mode6HmiApplication;
	}

	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	@Override
	public boolean createFunctions(Browser browser) {
		boolean success = true;

		// Each BrowserFunction constructor binds its JavaScript name in the given browser, and the
		// list keeps them for disposal. Calling this again without disposeFunctions appends
		// another four.
		success &= browserFunctions.add(new GetTestResultsFunction(browser, mode6HmiApplication));
		success &= browserFunctions.add(new RetestMode6Function(browser, mode6HmiApplication));
		success &= browserFunctions.add(new EnableLoopFunction(browser, mode6HmiApplication));
		success &= browserFunctions.add(new GetDSPMode6Result(browser, mode6HmiApplication));
		
		// The four results are combined with &=, so one false add makes the whole result false.
		if(!success)
		{
			LOG.error("Failed to register functions!");
		}

		return success;
	}

	@Override
	public void disposeFunctions() {
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}
		// Clearing after dispose lets this same instance create functions again for another
		// browser.
		browserFunctions.clear();
	}

}
