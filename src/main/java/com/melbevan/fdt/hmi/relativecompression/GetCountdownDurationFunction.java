/*
 * Publishes a JavaScript function named __fdtGetCountdownDuration in an SWT Browser and forwards
 * each call's arguments to a GetCountdownDurationFunctionImpl, returning its result to the page.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.GetCountdownDurationFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetCountdownDurationFunction  extends BrowserFunction {
    private final static String JS_FUNCTION_NAME = "__fdtGetCountdownDuration";
    private final GetCountdownDurationFunctionImpl getCountdownDurationFunctionImpl;
    public GetCountdownDurationFunction(Browser browser, RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME );
        // One implementation instance is built per browser function and holds the application for
        // the life of this object.
        getCountdownDurationFunctionImpl = new GetCountdownDurationFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

        return getCountdownDurationFunctionImpl.function(arguments);
    }

}
