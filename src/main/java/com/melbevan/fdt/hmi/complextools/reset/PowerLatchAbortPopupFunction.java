/*
 * Exposes a JavaScript function that lets the page dismiss the power latch popup. The call is
 * handed to a PowerLatchAbortPopupFunctionImpl built once in the constructor. That helper aborts
 * the popup only when the owning application shows a ResetApplicationView.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function to abort the power latch popup
 */
public class PowerLatchAbortPopupFunction extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(PowerLatchAbortPopupFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtAbortPowerLatch";
	private ResetHmiApplication resetHmiApplication = null;
	private final PowerLatchAbortPopupFunctionImpl resetPowerLatchAbortFunctionimpl;

	/**
	 * PowerLatchAbortPopupFunction constructor
	 * @param browser Browser instance
	 * @param resetHmiApplication owning reset application
	 */
	public PowerLatchAbortPopupFunction(final Browser browser,
			ResetHmiApplication resetHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.resetHmiApplication = resetHmiApplication;
		resetPowerLatchAbortFunctionimpl = new PowerLatchAbortPopupFunctionImpl(resetHmiApplication);		
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("inside Reset Results function");
		
		// The helper returns the same arguments it received, so the page gets its own arguments
		// back whether or not a popup was aborted.
		return resetPowerLatchAbortFunctionimpl.function(arguments);
	}

}
