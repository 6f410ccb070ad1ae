/*
 * Exposes a JavaScript function named __fdtPreDataBuffer in an SWT Browser page. Each call's
 * arguments go to a PreconditionDataBufferFunctionImpl built for the given application, and its
 * result is returned to the page.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.impl.PreconditionDataBufferFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreconditionDataBufferFunction extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(PreconditionDataBufferFunction.class);

	private static final String JS_FUNCTION_NAME = "__fdtPreDataBuffer";

	private PreconditionDataBufferFunctionImpl preconditionDataBufferFunctionalImpl;

	public PreconditionDataBufferFunction(Browser browser,
			HpftDieselHmiWebApplication rcHmiApplication) {
		// The BrowserFunction constructor registers the name with this browser.
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		preconditionDataBufferFunctionalImpl = new PreconditionDataBufferFunctionImpl(rcHmiApplication);
	}

	public Object function(Object[] arguments) {
		return preconditionDataBufferFunctionalImpl.function(arguments);
	}
}
