/*
 * Exposes a JavaScript function named __fdtLoop in the given SWT browser. Each call's argument
 * array is passed to an EnableLoopFunctionImpl built around the Mode 6 application, and its result
 * goes back to the page unchanged.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.fdt.hmi.mode6.impl.EnableLoopFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableLoopFunction extends BrowserFunction {

	private static final String JS_FUNCTION_NAME = "__fdtLoop";
	private EnableLoopFunctionImpl enableLoopFunctionImpl;
	
	private static final transient Logger LOG = LoggerFactory.getLogger(EnableLoopFunction.class);

	public EnableLoopFunction(Browser browser, Mode6HmiWebApplication mode6HmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		// One delegate is built per browser function and reused for every call from the page.
		enableLoopFunctionImpl=new EnableLoopFunctionImpl( mode6HmiApplication);
	}

	@Override
	public Object function(Object[] arguments) {
		return enableLoopFunctionImpl.function(arguments);
	}


}
