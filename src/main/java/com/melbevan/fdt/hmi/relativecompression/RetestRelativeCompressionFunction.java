package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.RetestRelativeCompressionFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Instances of this class are used to invoke function from JavaScript in the browser.
 */
public class RetestRelativeCompressionFunction extends BrowserFunction {

    /**
     * This is the name under which JavaScript in the page calls this function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtRestartTest";
    private final RetestRelativeCompressionFunctionImpl retestRelativeCompressionFunctionImpl;

    /**
     * Constructor
     * @param browser The browser to associate the function with.
     * @param rcHmiApplication The relative compression HMI application.
     */
    public RetestRelativeCompressionFunction(Browser browser, RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME);

        retestRelativeCompressionFunctionImpl = new RetestRelativeCompressionFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {
        // This delegates to the implementation and returns its result to the JavaScript caller.
        return retestRelativeCompressionFunctionImpl.function(arguments);
    }
}
