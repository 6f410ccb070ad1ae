/*
 * Registers the JavaScript function __fdtStopKoer in the given browser; each call from the page
 * runs stopKOER on the shared view.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopKOERFunction extends BrowserFunction {

	private static final Logger LOG = LoggerFactory.getLogger(StopKOERFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtStopKoer";

	private final LPFuelTestApplicationView applicationView;

	public StopKOERFunction(final Browser browser, final LPFuelTestApplicationView applicationView) {
		super(browser, JS_FUNCTION_NAME);

    	LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

		this.applicationView = applicationView;
	}

	@Override
	public Object function(final Object[] args) {

		LOG.info("Stop KOER");
		applicationView.stopKOER();

		// Once stopKOER has returned, the base class result goes back to JavaScript; any arguments
		// passed are ignored.
		return super.function(args);
	}
}
