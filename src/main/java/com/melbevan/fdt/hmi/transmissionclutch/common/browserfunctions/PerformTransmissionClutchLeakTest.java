/*
 * Exposes a global JavaScript function that, when a page calls it, logs and triggers the view's
 * processSignals. It ignores any arguments the script passes and returns null to the page.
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

public class PerformTransmissionClutchLeakTest extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(PerformTransmissionClutchLeakTest.class);

	private static final String JS_FUNCTION_NAME = "__fdtPerformTransmissionClutch";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public PerformTransmissionClutchLeakTest(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to Open hookup Screen");

		// Takes no input from the page, so calling it with or without arguments behaves the same.
		hmiApplication.processSignals();

		return null;
	}
}
