/*
 * Registers a browser-callable function that stores the chosen test type in the view, rebuilds the
 * data hookup and then processes signals.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetTestTypeOption extends BrowserFunction{

	private static final Logger LOG = LoggerFactory.getLogger(SetTestTypeOption.class);
	private TransmissionclutchCircuitleakTestApplicationView hmiApplication;
	
    private static final String JS_FUNCTION_NAME = "__fdtTestValueUpdate";
	
	public SetTestTypeOption(Browser browser, TransmissionclutchCircuitleakTestApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

    @Override
    public Object function(Object[] arguments) {
	       // A null first argument is ignored and leaves the view unchanged; the steps set option,
	       // hook up and process signals run, in that order, only for a non-null value.
	       if (arguments[0] != null) {
	           LOG.info("Attempting to set test type option");
	           String option = (String)arguments[0];
	           hmiApplication.setTestTypeOption(option);
	           hmiApplication.hookUpData(false);
	           hmiApplication.processSignals();
	       }
        return null;
    }
}
