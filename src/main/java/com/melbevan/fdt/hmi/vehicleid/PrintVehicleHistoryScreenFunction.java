package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function that prints the current screen.
 * 
 */
public class PrintVehicleHistoryScreenFunction extends BrowserFunction {

	/** Name of the JavaScript function. */
	private static final String JS_FUNCTION_NAME = "__fdtPrintVehicleHistoryScreen"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(PrintVehicleHistoryScreenFunction.class);

	/**
	 * The printing logic lives in this delegate. This class only registers the JavaScript name
	 * __fdtPrintVehicleHistoryScreen and forwards calls.
	 */
	private final PrintVehicleHistoryScreenFunctionImpl printVehicleHistoryScreenFunctionImpl;

	/**
	 * Instantiates a new print vehicle history screen function.
	 * 
	 * @param browser
	 *            the browser
	 * @param applicationView
	 *            current application view
	 */
	public PrintVehicleHistoryScreenFunction(final Browser browser,
			final VehicleIdTabbedApplicationView applicationView) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME); //$NON-NLS-1$
		printVehicleHistoryScreenFunctionImpl = new PrintVehicleHistoryScreenFunctionImpl(applicationView);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	@Override
	public Object function(Object[] arguments) {
		// Returns whatever the delegate returns, which is the same arguments array passed in.
		return printVehicleHistoryScreenFunctionImpl.function(arguments);
	}

}
