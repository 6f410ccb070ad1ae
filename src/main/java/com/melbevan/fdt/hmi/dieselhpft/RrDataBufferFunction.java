/*
 * Exposes a JavaScript function named __fdtRrDataBuffer in an SWT Browser page. Each call passes
 * its arguments to a RrDataBufferFunctionImpl built with the application and the view, and the
 * impl's result goes back to the page.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.impl.RrDataBufferFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RrDataBufferFunction extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(RrDataBufferFunction.class);

	private static final String JS_FUNCTION_NAME = "__fdtRrDataBuffer";

	private RrDataBufferFunctionImpl rrDataBufferFunctionalImpl;

	private HpftDieselApplicationView hpftDieselApplicationView;

	public RrDataBufferFunction(Browser browser,
			HpftDieselHmiWebApplication rcHmiApplication,
			HpftDieselApplicationView hpftDieselApplicationView) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.hpftDieselApplicationView = hpftDieselApplicationView;
		// One impl per registered function; the same application and view are also given to the
		// other buffer functions created in HpftDieselBrowserFunctions.
		rrDataBufferFunctionalImpl = new RrDataBufferFunctionImpl(
				rcHmiApplication, hpftDieselApplicationView);
	}

	public Object function(Object[] arguments) {
		return rrDataBufferFunctionalImpl.function(arguments);
	}
}
