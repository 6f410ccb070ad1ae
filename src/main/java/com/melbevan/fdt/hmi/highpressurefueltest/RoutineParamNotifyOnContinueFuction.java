/*
 * Registers __notifyOnContinueAction in an SWT Browser so page script can call into Java. Each
 * call is logged at info level, and its raw arguments are handed unchanged to a delegate holding
 * the application object. The delegate's result goes back to the script.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.RoutineParamNotifyOnContinueFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle HPFT executions
 */
public class RoutineParamNotifyOnContinueFuction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(RoutineParamNotifyOnContinueFuction.class);
    private final RoutineParamNotifyOnContinueFunctionImpl notifyOnContinueFunction;
    /**
     * JavaScript function name
     */
    private static final String JS_FUNCTION_NAME = "__notifyOnContinueAction";

    public RoutineParamNotifyOnContinueFuction(final Browser browser, final HPFTHmiWebApplication hmiWebApplication) {
        // The superclass constructor creates the JavaScript binding under this name, so the debug
        // line after it records a finished registration.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.notifyOnContinueFunction = new RoutineParamNotifyOnContinueFunctionImpl(hmiWebApplication);
    }

    @Override
    public Object function(final Object[] arguments) {
        LOG.info("inside notify on continue function");
        return notifyOnContinueFunction.function(arguments);
    }
}
