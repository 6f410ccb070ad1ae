/*
 * Publishes a JavaScript function named __fdtRCGetTestResults in an SWT Browser. Every call from
 * the page is forwarded with its arguments to a GetTestResultsFunctionImpl built around the
 * application, and its return value is handed back.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.GetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetTestResultsFunction  extends BrowserFunction {
    private final static String JS_FUNCTION_NAME = "__fdtRCGetTestResults";
    private final GetTestResultsFunctionImpl getTestResultsFunctionImpl;
    public GetTestResultsFunction(Browser browser, final RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME );
        getTestResultsFunctionImpl = new GetTestResultsFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

        return getTestResultsFunctionImpl.function(arguments);
    }
}
