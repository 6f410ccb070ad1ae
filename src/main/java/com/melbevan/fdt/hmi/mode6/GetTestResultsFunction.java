/*
 * Exposes __fdtMode6GetTestResults in the browser. Each call's arguments go to a
 * GetTestResultsFunctionImpl bound to the Mode 6 application, and whatever it returns goes back to
 * the page.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.fdt.hmi.mode6.impl.GetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTestResultsFunction extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtMode6GetTestResults";
	private GetTestResultsFunctionImpl getTestResultsFunctionImpl;

	public GetTestResultsFunction(Browser browser, Mode6HmiWebApplication mode6HmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		// The delegate is created once here and used for every call.
		getTestResultsFunctionImpl = new GetTestResultsFunctionImpl(mode6HmiApplication);
	}

	@Override
	public Object function(Object[] arguments) {
		return getTestResultsFunctionImpl.function(arguments);
	}
}
