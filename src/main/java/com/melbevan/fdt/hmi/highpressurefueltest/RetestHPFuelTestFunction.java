/*
 * Exposes a JavaScript function named __fdtRestartTest to the pages of one SWT Browser. Each
 * call's arguments go to a delegate built around the given application object, and whatever the
 * delegate returns is passed back to the script.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.RetestHPFuelTestFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles HPFT restarts requested from the browser.
 */
public class RetestHPFuelTestFunction  extends BrowserFunction {

    /**
     * JavaScript function name
     */
    private static final String JS_FUNCTION_NAME = "__fdtRestartTest";
    private static final Logger LOG = LoggerFactory.getLogger(RetestHPFuelTestFunction.class);
    private final RetestHPFuelTestFunctionImpl retestHPFuelTestFunctionImpl;

    public RetestHPFuelTestFunction(final Browser browser, final HPFTHmiWebApplication HPFTHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // The delegate is created once in the constructor, so every browser call goes through the
        // same instance and application.
        retestHPFuelTestFunctionImpl = new RetestHPFuelTestFunctionImpl(HPFTHmiApplication);
    }

    @Override
    public Object function(final Object[] arguments) {
        return retestHPFuelTestFunctionImpl.function(arguments);
    }
}
