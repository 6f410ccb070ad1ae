package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.GetCountdownDurationFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the FDT hosted javascript function <em>__fdtGetCountdownDuration()</em>.
 */
public class GetCountdownDurationFunction extends BrowserFunction {

	private static final String JS_FUNCTION_NAME = "__fdtGetCountdownDuration";

	private static final Logger LOG = LoggerFactory.getLogger(GetCountdownDurationFunction.class);

	private final GetCountdownDurationFunctionImpl getCountdownDurationFunctionImpl;

	public GetCountdownDurationFunction(final Browser browser, final HPFTHmiWebApplication rcHmiApplication) {
		// Registration happens in the super constructor, so the debug line below only runs once
		// the name is bound.
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

		getCountdownDurationFunctionImpl = new GetCountdownDurationFunctionImpl(rcHmiApplication);
	}

	/**
	 * The FDT hosted web function <em>__fdtGetCountdownDuration()</em> which gets the duration of the countdown timer.
	 *
	 * @param arguments Browser function arguments
	 * @return Response for the Browser
	 */
	@Override
	public Object function(final Object[] arguments) {
		// The impl's result is returned unchanged, and SWT converts it into a JavaScript value for
		// the caller.
		return getCountdownDurationFunctionImpl.function(arguments);
	}

}
