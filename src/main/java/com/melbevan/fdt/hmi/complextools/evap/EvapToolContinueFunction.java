/*
 * Exposes a JavaScript function that passes the tool name chosen on the page to the view's
 * runApplication and returns nothing to the page.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EvapToolContinueFunction.
 */
public class EvapToolContinueFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(EvapToolContinueFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtEvapContinue";

    private EvapApplicationView evapApplicationView;

    /**
     * EvapToolContinue Constructor.
     * @param browser browser
     * @param evapApplicationView EVAP Application
     */
    public EvapToolContinueFunction(Browser browser, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.evapApplicationView = evapApplicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to run the application");
        // The first argument must be a string; with no argument this throws
        // ArrayIndexOutOfBoundsException, and with a non-string argument it throws
        // ClassCastException before the view is reached.
        String selectedTool = (String) arguments[0];
        evapApplicationView.runApplication(selectedTool);
        return null;
    }
}
