/*
 * Binds __fdtStopCountdown in an SWT Browser to Java: the script's arguments pass straight to a
 * delegate made from the application object, and its return value is sent back to the page.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.StopCountdownFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopCountdownFunction extends BrowserFunction {

    /**
     * JavaScript function name
     */
    private static final String JS_FUNCTION_NAME = "__fdtStopCountdown";

    private static final Logger LOG = LoggerFactory.getLogger(StopCountdownFunction.class);

    private final StopCountdownFunctionImpl stopCountdownFunctionImpl;

    public StopCountdownFunction(final Browser browser, final HPFTHmiWebApplication HPFTHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.stopCountdownFunctionImpl = new StopCountdownFunctionImpl(HPFTHmiApplication);
    }

    @Override
    public Object function(final Object[] arguments) {
        // Arguments are not checked here; whatever count or type the script sends reaches the
        // delegate as is.
        return stopCountdownFunctionImpl.function(arguments);
    }
}
