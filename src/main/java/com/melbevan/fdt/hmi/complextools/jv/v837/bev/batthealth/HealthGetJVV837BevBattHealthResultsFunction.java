/*
 * Exposes a function that page scripts can call as __fdtGetJVBevBattHealthResults on an SWT
 * browser. Every call is handed to an implementation object that is built once, in the
 * constructor, from the given V837 application.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.impl.HealthGetJVV837BevBattHealthResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class HealthGetJVV837BevBattHealthResultsFunction extends BrowserFunction {
    private HealthGetJVV837BevBattHealthResultsFunctionImpl healthGetJVBevBattHealthResultsFunction;
	private static final String JS_FUNCTION_NAME = "__fdtGetJVBevBattHealthResults";

	public HealthGetJVV837BevBattHealthResultsFunction(Browser browser, JVV837BevBattHealthHmiApplication jvBevBattHealthHmiApplication) {
		// The BrowserFunction constructor installs the name in the browser, so scripts in the page
		// can call it.
		super(browser, JS_FUNCTION_NAME);
		healthGetJVBevBattHealthResultsFunction = new HealthGetJVV837BevBattHealthResultsFunctionImpl(jvBevBattHealthHmiApplication);
	}

    @Override
	public Object function(Object[] arguments) {
    	// Returns the implementation's result unchanged; SWT passes a String back to the script as
    	// a string and null as null.
    	return healthGetJVBevBattHealthResultsFunction.function(arguments);
	}
}
