package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.impl.ExitHPDieselFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exit HPFT Diesel test button functionality
 *
 */
public class ExitHPFTDieselFunction extends BrowserFunction {
	/**
	 * Name used in JavaScript to call this function
	 */
	private static final String JS_FUNCTION_NAME = "__fdtExitHPFTDiesel";

	/**
	 * Class Logger
	 */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(ExitHPFTDieselFunction.class);

	/**
	 * Exit HPFT Diesel functionality
	 */
	private ExitHPDieselFunctionImpl exitHPFTDieselFunctionImpl;

	/**
	 * Default Constructor
	 * 
	 * @param browser
	 *            The SWT Browser where this function is registered to
	 * @param rcHmiApplication
	 *            Instance of the HPFT Diesel HMI web application
	 */
	public ExitHPFTDieselFunction(Browser browser,
			HpftDieselHmiWebApplication rcHmiApplication) {
		// The superclass constructor registers JS_FUNCTION_NAME in the browser, and Java requires
		// it first. The implementation is created only after that call returns.
		super(browser, JS_FUNCTION_NAME);

		exitHPFTDieselFunctionImpl = new ExitHPDieselFunctionImpl(
				rcHmiApplication);
	}

	/**
	 * Exit HPFT Diesel functionality, called from JavaScript page.
	 * 
	 * @return Returns the functional return value to the calling JavaScript
	 */
	public Object function(Object[] arguments) {
		// SWT calls this on the UI thread with the JavaScript arguments already converted to Java
		// objects. The result goes back to the page as the call's return value.
		return exitHPFTDieselFunctionImpl.function(arguments);
	}
}
