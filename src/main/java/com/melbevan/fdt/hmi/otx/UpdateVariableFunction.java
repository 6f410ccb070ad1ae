package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.UpdateVariableFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to update a variable through host.
 */
public class UpdateVariableFunction extends BrowserFunction {

	/** Logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(UpdateVariableFunction.class);

	/** The JavaScript calls this function to update a host variable. */
	private static final String JS_FUNCTION_NAME = "__fdtOtxUpdateVariable";

	private final UpdateVariableFunctionImpl updateVariableFunctionImpl;

	/**
	 * Constructor which adds the function to the browser.
	 *
	 * @param browser
	 *            the Eclipse browser to which this function gets added
	 */
	@SuppressWarnings("checkstyle:unusedparams")
	public UpdateVariableFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		// The web application handle is passed only to the implementation. This wrapper uses it
		// for nothing else.
		updateVariableFunctionImpl = new UpdateVariableFunctionImpl(otxHmiWebApplication);
	}

	/**
	 * Delegates the JavaScript call to the implementation.
	 *
	 * @param arguments
	 *            argument(s) from the JavaScript function call
	 * @return the result of the implementation
	 */
	@Override
	public Object function(Object[] arguments) {
		// Argument checking and the type of the result are left entirely to the implementation.
		// The call passes straight through.
		return updateVariableFunctionImpl.function(arguments);
	}
}
