/*
 * Binds the JavaScript callback for the parameter information step and passes the arguments of
 * each call straight to HVHealthParamInfoFunctionImpl.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl.HVHealthParamInfoFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthParamInfoFunction extends BrowserFunction {

	private final static Logger LOG = LoggerFactory.getLogger(HVHealthParamInfoFunction.class);
	private final HVHealthParamInfoFunctionImpl notifyOnContinueFunction;

	/**
	 * Scripts on the page must use exactly this name to reach the function.
	 */
	private static final String JS_FUNCTION_NAME = "__notifyOnContinueActionParamInfo";

	public HVHealthParamInfoFunction(Browser browser, HighVoltageBattHealthProgrammingHmiApplication hmiWebApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		// The implementation receives the application, from which it works; the browser stays with
		// the superclass.
		notifyOnContinueFunction = new HVHealthParamInfoFunctionImpl(hmiWebApplication);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.info("inside notify on continue function");
		// One info line is logged per call, then the implementation's result is returned to the
		// script as is.
		return notifyOnContinueFunction.function(arguments);
	}

}
