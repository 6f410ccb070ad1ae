/*
 * Builds and tears down the KOEO browser functions for one page. createFunctions registers five
 * functions on a browser, each bound to the shared view, and keeps them in a list until
 * disposeFunctions unregisters them. The data buffer is read from its guarded holder, at
 * construction or through setDataBuffer, and handed only to the buffer-streaming function.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the BrowserFunctions that can be called from JavaScript.
 */
public class KoeoBrowserFunctions implements CustomBrowserFunctions {

	private static final Logger LOG = LoggerFactory.getLogger(KoeoBrowserFunctions.class);

	private final LPFuelTestApplicationView lpFuelTestApplicationView;
	private final ArrayList <BrowserFunction> browserFunctions = new ArrayList<>();
	/**
	 * Only the value held when createFunctions runs reaches the DataBufferFunction, which keeps
	 * its own final reference, so setDataBuffer has to come before createFunctions to take effect.
	 */
	private LeakdownResultDataBuffer dataBuffer;


	public KoeoBrowserFunctions(
			LPFuelTestApplicationView lpFuelTestApplicationView, 
			GuardedValue <LeakdownResultDataBuffer> dataBufferVariable) {

		this.lpFuelTestApplicationView = lpFuelTestApplicationView;
		this.dataBuffer = dataBufferVariable.getValue();
	}
	
	public void setDataBuffer(GuardedValue <LeakdownResultDataBuffer> dataBufferVariable) {
		this.dataBuffer = dataBufferVariable.getValue();
	}

	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return this.browserFunctions;
	}

	public boolean createFunctions(Browser browser) {
		LOG.info("In createFunctions()");

		// The non-short-circuit & runs every add, so a false from one add does not skip
		// constructing the later functions.
		boolean success = 
					this.browserFunctions.add(new GetKOEOResultsFunction(browser, this.lpFuelTestApplicationView));
		success = success & 
				this.browserFunctions.add(new DataBufferFunction(browser, this.dataBuffer, this.lpFuelTestApplicationView));
		success = success & 
					this.browserFunctions.add(new StopKOEOFunction(browser, this.lpFuelTestApplicationView));
		success = success & 
					this.browserFunctions.add(new RetestKOEOFunction(browser, this.lpFuelTestApplicationView));
		success = success & 
				this.browserFunctions.add(new SwitchKOERTabFunction(browser, this.lpFuelTestApplicationView));

		if (!success) {
			LOG.error("Failed to register functions!");
		}
		
		return success;
	}

	public void disposeFunctions() {
		
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}
		// Clearing after dispose lets createFunctions run again without the list still holding
		// disposed functions.
		browserFunctions.clear();
	}

}
