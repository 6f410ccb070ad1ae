package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to Return if Software Update is enabled by the web app
 */
public class SWUpdateAvailableFunction extends BrowserFunction
{
    private static final Logger LOG = LoggerFactory.getLogger(SWUpdateAvailableFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtCoreSWUpdatesAvailable";
    
    /**
     * Constructor to use
     * @param browser The Browser Object used in application
     */
    public SWUpdateAvailableFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Function to Return software update Related Settings
     * This function will return true if the 'enable.sw.update' system property is true
     */
    @Override
    public Object function(Object[] arguments)
    {            
        // Reads a JVM system property, not the application properties. Only "true", in any letter
        // case, enables updates. A missing property or any other text gives false.
        return Boolean.parseBoolean(System.getProperty("enable.sw.update", "false"));
    }
}
