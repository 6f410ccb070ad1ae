/*
 * Registers a browser-callable function that marks the view as running a test function and then
 * rebuilds its data hookup, choosing the hookup flag from the selection the page sends.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetTestSelectionOption extends BrowserFunction{

	private static final Logger LOG = LoggerFactory.getLogger(SetTestSelectionOption.class);
	private TransmissionclutchCircuitleakTestApplicationView hmiApplication;
	
    private static final String JS_FUNCTION_NAME = "__fdtTestSelectionUpdate";
	
	public SetTestSelectionOption(Browser browser, TransmissionclutchCircuitleakTestApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to set test selection option");
        hmiApplication.setTestFunction(true);
        // The value "line_pressure" hooks up with true; any other value first releases the view's
        // tool-selection latch, if one exists, and then hooks up with false. A null first argument
        // throws NullPointerException here.
        if (arguments[0].equals("line_pressure")) {
        	hmiApplication.hookUpData(true);
        } else {
        	if (hmiApplication.getToolSelectionLatch() != null) {
        	    hmiApplication.getToolSelectionLatch().countDown();
        	}
        	hmiApplication.hookUpData(false);
        }
        return null;
    }
}
