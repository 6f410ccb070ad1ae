/*
 * Provides the shudder web page with its Java-backed JavaScript functions. createFunctions binds
 * one VCTShudderEngineCheck to the given browser and keeps it in a list, and getBrowserFunctions
 * exposes that list. disposeFunctions disposes each binding and empties the list, so a later
 * createFunctions starts from nothing.
 */
package com.melbevan.fdt.hmi.complextools.vct.shudder;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VCTShudderBrowserFunctions - Browser based functions (Angular <==> Java)
 */
public class VCTShudderBrowserFunctions implements CustomBrowserFunctions {

	private static final Logger LOG = LoggerFactory.getLogger(VCTShudderBrowserFunctions.class);

	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

	private VCTShudderApplicationView shudderApplicationView;

	/**
	 * Constructor.
	 *
	 * @param shudderApplicationView The VCT Shudder Application View.
	 */
	public VCTShudderBrowserFunctions(VCTShudderApplicationView shudderApplicationView) {
		this.shudderApplicationView = shudderApplicationView;
	}

	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	@Override
	public boolean createFunctions(Browser browser) {

		boolean success = true;

		// ArrayList.add always returns true, so this method returns true whenever the constructor
		// completes.
		success &= browserFunctions.add(new VCTShudderEngineCheck(browser, shudderApplicationView));
		return success;
	}

	@Override
	public void disposeFunctions() {
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}

		// Clearing keeps disposed functions out of getBrowserFunctions until createFunctions runs
		// again.
		browserFunctions.clear();
	}

}
