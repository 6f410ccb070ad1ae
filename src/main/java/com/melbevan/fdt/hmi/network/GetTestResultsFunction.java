package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.network.impl.GetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class acts as the implementation of the JavaScript function with the same name.
 * This function is installed on the Network HMI browser and is specifically for the purpose
 * of retrieving the network test results data. This function will be found in the
 * application's global JavaScript context, as opposed to the nested per-window context.
 * <p>
 * Begins communication between SWT and JS. This function fires when the JS calls it on load.
 *
 */
public class GetTestResultsFunction extends BrowserFunction {
	private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
	/**
	 * The function name that will be used to invoke this method from JavaScript.
	 */
	private final static String JS_FUNCTION_NAME = "__fdtNetworkGetTestResults";

	private GetTestResultsFunctionImpl getTestResultsFunctionImpl;

	/**
	 * Creates an instance of this class that provides a JavaScript function "__fdtNetworkGetTestResults".
	 * See {@link GetTestResultsFunctionImpl} description for more info.
	 *
	 * @param browser
	 *            Browser of the view that this function should register with.
	 * @param networkHmiApplication
	 *            Application whose application data will be used to provide other functions.
	 */
	public GetTestResultsFunction(Browser browser, NetworkHmiWebApplication networkHmiApplication) {
		// Registers "__fdtNetworkGetTestResults" in the browser's global context. The page calls
		// it on load to start the exchange, so the name must match the JavaScript side exactly.
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		getTestResultsFunctionImpl = new GetTestResultsFunctionImpl(networkHmiApplication);
	}

	/**
	 * Executes when the corresponding JavaScript method is invoked.
	 *
	 * @param arguments
	 *            Arguments passed in JavaScript to this function.
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(Object[] arguments) {
		// Delegates to the implementation. SWT hands its return value back to JavaScript, so it
		// must be null, a Boolean, Number, String or an Object[] of these.
		return getTestResultsFunctionImpl.function(arguments);
	}
}
