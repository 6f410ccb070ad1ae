/*
 * Exposes a global JavaScript function that stores the page's chosen precondition string on the
 * view and then calls hookUpData with false. It returns null to the page.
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

public class SetPreconditionOption extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(SetPreconditionOption.class);

	private static final String JS_FUNCTION_NAME = "__fdtSetPreconditionOption";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public SetPreconditionOption(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to set precondition option");
		// The first argument must be a string (or null); a number from the script arrives as a
		// Double and fails this cast.
		hmiApplication.setPreconditionOption((String) arguments[0]);
		// The call runs after the option is stored, so hookUpData already sees the new
		// precondition.
		hmiApplication.hookUpData(false);
		return null;
	}
}
