package com.melbevan.fdt.hmi.fuelsystemtest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle function, called by JavaScript code, that fires Retest KOEO
 */
public class RetestKOEOFunction extends BrowserFunction {

    // Logger for this class.
    private static final transient Logger LOG = LoggerFactory.getLogger(RetestKOEOFunction.class);
    // JavaScript function name
    private static final String JS_FUNCTION_NAME = "__fdtRetestKoeo";
    private final FuelSystemTestApplicationView applicationView;

    /**
     * Constructor required by BrowserFunction
     *
     * @param browser Browser class
     * @param applicationView fuel system test application view
     *
     */
    public RetestKOEOFunction(Browser browser, FuelSystemTestApplicationView applicationView) {
        // Registers __fdtRetestKoeo in the browser. Page script can call it until this function is
        // disposed.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.applicationView = applicationView;
    }

    /**
     * Function called by Browser JavaScript
     *
     * @param args array passed to function
     */
    @Override
    public Object function(Object[] args) {
        LOG.info("Retest KOEO");
        // Runs on the SWT UI thread, where the browser calls back.
        applicationView.retestKOEO();
        // The base implementation returns null, so the page receives no value.
        return super.function(args);
    }
}
