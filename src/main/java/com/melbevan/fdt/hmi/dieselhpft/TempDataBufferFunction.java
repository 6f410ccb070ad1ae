/*
 * Exposes a JavaScript function named __fdtTempDataBuffer in an SWT Browser page. Each call hands
 * its arguments to a TempDataBufferFunctionImpl built with the application and the view, and that
 * result is returned to the page.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.impl.TempDataBufferFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempDataBufferFunction extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(TempDataBufferFunction.class);

	private static final String JS_FUNCTION_NAME = "__fdtTempDataBuffer";

	private TempDataBufferFunctionImpl tempConditionDataBufferFunctionalImpl;

	private HpftDieselApplicationView hpftDieselApplicationView;

	public TempDataBufferFunction(Browser browser,
			HpftDieselHmiWebApplication rcHmiApplication, HpftDieselApplicationView hpftDieselApplicationView) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		// The view is passed on to the impl and is not kept in this class.
		tempConditionDataBufferFunctionalImpl = new TempDataBufferFunctionImpl(rcHmiApplication, hpftDieselApplicationView);
	}

	public Object function(Object[] arguments) {
		return tempConditionDataBufferFunctionalImpl.function(arguments);
	}
}
