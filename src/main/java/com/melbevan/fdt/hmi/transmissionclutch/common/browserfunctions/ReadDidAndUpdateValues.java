/*
 * Exposes a global JavaScript function that sets the view's retry flag from its first argument and
 * then runs the view's read-and-update command. It returns null to the page.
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

public class ReadDidAndUpdateValues extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(ReadDidAndUpdateValues.class);

	private static final String JS_FUNCTION_NAME = "__fdtReadDidAndUpdateValues";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public ReadDidAndUpdateValues(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to Open hookup Screen");

		// The flag is set before the command so it is already in place when
		// readDidUpdateValueCommand runs; a missing or non-boolean argument throws before the
		// command starts.
		hmiApplication.setRetry((Boolean) arguments[0]);
		hmiApplication.readDidUpdateValueCommand();

		return null;
	}
}
