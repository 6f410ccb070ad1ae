/*
 * Exposes a JavaScript function to the page in an SWT browser and hands every call to
 * HVHealthGetTestResultsFunctionImpl, which is built around the owning application.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl.HVHealthGetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class HVHealthGetTestResultsFunction extends BrowserFunction {
	
	private HVHealthGetTestResultsFunctionImpl getTestResultsFunctionImpl;

	/**
	 * Page scripts call the function by this exact name, so changing it breaks them.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtGetHVTestResults";

	/**
	 * Constructor
	 * @param browser
	 */
	public HVHealthGetTestResultsFunction(Browser browser, HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		getTestResultsFunctionImpl = new HVHealthGetTestResultsFunctionImpl(highVoltageBattHealthProgrammingHmiApplication);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object function(Object[] arguments) {
		// Whatever the implementation returns goes back to the script as the result of the call.
		return getTestResultsFunctionImpl.function(arguments);
	}
}
