/*
 * Builds and tears down the four KOER browser functions for one page, all bound to the shared
 * view; createFunctions registers them and keeps them in a list until disposeFunctions unregisters
 * them. Two buffers, each taken from its guarded holder, are passed to KoerDataBufferFunction,
 * which drains the first when JavaScript asks for "FLP" (ignoring case) and the second for any
 * other signal id.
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
public class KoerBrowserFunctions implements CustomBrowserFunctions {

	private static final Logger LOG = LoggerFactory.getLogger(KoerBrowserFunctions.class);

	private final LPFuelTestApplicationView lpFuelTestApplicationView;
	private final ArrayList <BrowserFunction> browserFunctions = new ArrayList<>();
	/**
	 * Both buffer fields are read when createFunctions runs; calling setFlpDataBuffer or
	 * setFrpDataBuffer afterwards does not change the references an already created
	 * KoerDataBufferFunction holds, so the setters must come first.
	 */
	private LeakdownResultDataBuffer flpDataBuffer;
	private LeakdownResultDataBuffer frpDataBuffer;

	public KoerBrowserFunctions(
			LPFuelTestApplicationView lpFuelTestApplicationView, 
			GuardedValue <LeakdownResultDataBuffer> flpDataBuffer, 
			GuardedValue <LeakdownResultDataBuffer> frpDataBuffer) {

		this.lpFuelTestApplicationView = lpFuelTestApplicationView;
		this.flpDataBuffer = flpDataBuffer.getValue();
		this.frpDataBuffer = frpDataBuffer.getValue();
	}
	
	public void setFlpDataBuffer(GuardedValue <LeakdownResultDataBuffer> flpDataBuffer) {
		this.flpDataBuffer = flpDataBuffer.getValue();
	}
	
	public void setFrpDataBuffer(GuardedValue <LeakdownResultDataBuffer> frpDataBuffer) {
		this.frpDataBuffer = frpDataBuffer.getValue();
	}

	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return this.browserFunctions;
	}

	public boolean createFunctions(Browser browser) {

		// The non-short-circuit & runs every add, so one false result does not skip constructing
		// the remaining functions.
		boolean success = 
					this.browserFunctions.add(new GetKOERResultsFunction(browser, this.lpFuelTestApplicationView));
		success = success & 
					this.browserFunctions.add(
							new KoerDataBufferFunction(browser, this.flpDataBuffer, this.frpDataBuffer, this.lpFuelTestApplicationView));
		success = success & 
					this.browserFunctions.add(new StopKOERFunction(browser, this.lpFuelTestApplicationView));
		success = success & 
					this.browserFunctions.add(new RetestKOERFunction(browser, this.lpFuelTestApplicationView));

		if (!success) {
			LOG.error("Failed to register functions!");
		}
		
		return success;
	}

	public void disposeFunctions() {
		
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}
		// Clearing after dispose lets createFunctions be called again without disposed functions
		// left in the list.
		browserFunctions.clear();
	}

}
