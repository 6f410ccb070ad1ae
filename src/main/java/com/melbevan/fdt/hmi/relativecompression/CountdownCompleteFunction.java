/*
 * Publishes a JavaScript function named __fdtCountdownComplete in an SWT Browser. Each page call
 * goes to a CountdownCompleteFunctionImpl built for the given application, and whatever that
 * object returns goes back to the page.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.CountdownCompleteFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class CountdownCompleteFunction  extends BrowserFunction {
    private final static String JS_FUNCTION_NAME = "__fdtCountdownComplete";
    private final CountdownCompleteFunctionImpl countdownCompleteFunctionImpl;
    public CountdownCompleteFunction(Browser browser, final RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME );
        countdownCompleteFunctionImpl = new CountdownCompleteFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

        // The arguments from the page's call are passed on unchanged.
        return countdownCompleteFunctionImpl.function(arguments);
    }
}
