package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle function, called by JavaScript code, that fires Stop KOEO
 */
public class StopKOEOFunction extends BrowserFunction {

    // Logger for this class.
    private static final transient Logger LOG = LoggerFactory.getLogger(StopKOEOFunction.class);
    // JavaScript function name
    private static final String JS_FUNCTION_NAME = "__fdtStopKoeo";
    private final FuelSystemTestApplicationView applicationView;

    /**
     * Constructor required by BrowserFunction
     *
     * @param browser Browser class
     * @param applicationView fuel system test application view
     *
     */
    public StopKOEOFunction(Browser browser, FuelSystemTestApplicationView applicationView) {
        // Registers __fdtStopKoeo in the browser. Page script can call it until this function is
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
        LOG.info("Stop KOEO");
        // The author log entry is written before the stop is requested, so it is recorded even if
        // stopKOEO throws.
        AuthorLogUtil.createAuthorLogInfo(applicationView.getHmiApplication().getBundleApplication(), "Stop KOEO");

        applicationView.stopKOEO();
        // The base implementation returns null, so the page receives no value.
        return super.function(args);
    }
}
