package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.impl.RetestHPDieselFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restart HPFT Diesel test button functionality
 *
 */
public class RetestHpftDieselFunction extends BrowserFunction {
	/**
	 * Name used in JavaScript to call this function
	 */
	private static final String JS_FUNCTION_NAME = "__fdtRestartTest";

	/**
	 * Class Logger
	 */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(RetestHpftDieselFunction.class);

	/**
	 * Retest HPFT Diesel functionality
	 */
	private RetestHPDieselFunctionImpl retestHPDieselFunctionImpl;

	/**
	 * Default Constructor
	 * 
	 * @param browser
	 *            The SWT Browser where this function is registered to
	 * @param rcHmiApplication
	 *            Instance of the HPFT Diesel HMI web application
	 */
	public RetestHpftDieselFunction(Browser browser,
			HpftDieselHmiWebApplication rcHmiApplication) {
		// Registers __fdtRestartTest in the browser. Java requires this superclass call first, and
		// the implementation is created after it.
		super(browser, JS_FUNCTION_NAME);

		retestHPDieselFunctionImpl = new RetestHPDieselFunctionImpl(
				rcHmiApplication);
	}

	/**
	 * Retest HPFT Diesel functionality, called from JavaScript page.
	 * 
	 * @return Returns the functional return value to the calling JavaScript
	 */
	public Object function(Object[] arguments) {
		// SWT calls this on the UI thread with converted JavaScript arguments. The result goes
		// back to the page as the call's return value.
		return retestHPDieselFunctionImpl.function(arguments);
	}
}
