/*
 * Binds a JavaScript callback for the hybrid function selection step and forwards each call, with
 * its arguments unchanged, to HVHealthHybridFuncSelectFunctionImpl.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl.HVHealthHybridFuncSelectFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthHybridFuncSelectFunction extends BrowserFunction {
	
	private static final Logger LOG = LoggerFactory.getLogger(HVHealthHybridFuncSelectFunction.class);
	
	private final HVHealthHybridFuncSelectFunctionImpl notifyOnContinueFunction;

	/**
	 * Scripts on the page must call exactly this name to reach the function.
	 */
	private static final String JS_FUNCTION_NAME = "__notifyOnContinueActionHybridFuncSelect";

	/**
	 * Constructor
	 * @param browser
	 */
	public HVHealthHybridFuncSelectFunction(Browser browser,HighVoltageBattHealthProgrammingHmiApplication hmiWebApplication ) {

		super(browser, JS_FUNCTION_NAME);

		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		
		// The implementation is given the application, not the browser.
		notifyOnContinueFunction = new HVHealthHybridFuncSelectFunctionImpl(hmiWebApplication);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object function(final Object[] arguments) {
		
		LOG.info("inside notify on continue function");
		// The info line is logged on each call before the call is handed on, and the return value
		// passes back to the script unchanged.
		return notifyOnContinueFunction.function(arguments);
		
	}

	

	

	
}
