package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to Return if RD Datalogger is enabled
 */
public class IsRDDataloggerEnabled extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IsRDDataloggerEnabled.class);
    private static final String JS_FUNCTION_NAME = "__fdtCoreIsRDDLEnabled";

    /**
     * Constructor to register the JS function
     * @param browser
     */
    public IsRDDataloggerEnabled(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Function to Return RD Datalogger Related Settings
     * This function will return true if 'rd.enable.datalogger' property is not 0
     */
    @Override
    public Object function(Object[] arguments)
    {
        // Any nonzero value of 'rd.enable.datalogger' counts as enabled, including negative
        // values. If the property is absent, the default of 0 makes the result false.
        return (PropertyManager.getIntProperty("rd.enable.datalogger", 0) != 0);
    }
}
