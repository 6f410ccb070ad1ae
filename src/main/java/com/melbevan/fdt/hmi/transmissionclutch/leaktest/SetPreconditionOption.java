/*
 * Registers a function on the SWT Browser page that stores a precondition option in the view and
 * then rebuilds the view's data hookup.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetPreconditionOption extends BrowserFunction{

	private static final Logger LOG = LoggerFactory.getLogger(SetPreconditionOption.class);
	private TransmissionclutchCircuitleakTestApplicationView hmiApplication;
	
    /**
     * This is the name the page's script calls to reach this handler.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetPreconditionOption";
	
	public SetPreconditionOption(Browser browser, TransmissionclutchCircuitleakTestApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to set precondition option");
        // Only the first argument is used; a non-string value throws ClassCastException and an
        // empty array throws ArrayIndexOutOfBoundsException.
        hmiApplication.setPreconditionOption((String)arguments[0]);
        hmiApplication.hookUpData(false);
        return null;
    }
}
