/*
 * Exposes a global JavaScript function in an SWT browser. When a page calls it, it forwards its
 * first argument as a Boolean to the view's hookUpData and returns null to the script.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @category Browser Functions
 */

public class OpenTransmissionClutchTestHookup extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(OpenTransmissionClutchTestHookup.class);

	private static final String JS_FUNCTION_NAME = "__fdtOpenTransmissionHookupScreen";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public OpenTransmissionClutchTestHookup(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to Open hookup Screen");

		// Casting assumes the page sent a boolean; a missing argument throws
		// ArrayIndexOutOfBoundsException and another type throws ClassCastException.
		hmiApplication.hookUpData((Boolean) arguments[0]);

		return null;
	}
}
