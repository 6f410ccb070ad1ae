/*
 * Publishes a JavaScript function named __fdtExitRelativeCompression in an SWT Browser. Each page
 * call is passed straight to an ExitRelativeCompressionFunctionImpl, created once per instance,
 * and its result goes back to the page.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.ExitRelativeCompressionFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class ExitRelativeCompressionFunction  extends BrowserFunction {
    private final static String JS_FUNCTION_NAME = "__fdtExitRelativeCompression";
    private final ExitRelativeCompressionFunctionImpl exitRelativeCompressionFunctionImpl;
    public ExitRelativeCompressionFunction(Browser browser, final RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME );
        // The implementation object gets the application, not the browser.
        exitRelativeCompressionFunctionImpl = new ExitRelativeCompressionFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

        return exitRelativeCompressionFunctionImpl.function(arguments);
    }
}
