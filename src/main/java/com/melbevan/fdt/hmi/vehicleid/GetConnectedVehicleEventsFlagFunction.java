package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetConnectedVehicleEventsFlagFunction - This will get the
 * initial flag value during initializing CV tab
 * 
 *
 */
public class GetConnectedVehicleEventsFlagFunction extends BrowserFunction {

	/**
	 * LOG is a handle to the logging framework.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GetConnectedVehicleEventsFlagFunction.class);

	/**
	 * JS_FUNCTION_NAME is the name of this function inside java script.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtGetConnectedVehicleEventsFlag";

	/**
	 * Instantiates a new get connected vehicle events flag function.
	 *
	 * @param browser the browser
	 */
	public GetConnectedVehicleEventsFlagFunction(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.info("flag value is {}", PropertyManager.getIntProperty("display.connected.vehicle.data", 0));
		// The property defaults to 0 when it is absent. Any non-zero value gives true, and the
		// script receives a boolean rather than the integer.
		return (PropertyManager.getIntProperty("display.connected.vehicle.data", 0)!=0);

	}

}
