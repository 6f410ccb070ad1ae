/*
 * Reports to the page whether the integer property rd.enable.cfr is set to a nonzero value.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells whether the CFR capability is enabled or not.
 */
public class IsRDCFREnabled extends BrowserFunction {

    /**
     * The logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(IsRDCFREnabled.class);
    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCoreIsRDCFREnabled";

    public IsRDCFREnabled(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        // Any nonzero value, such as 1 or -1, gives true; the default of 0 gives false.
        return PropertyManager.getIntProperty("rd.enable.cfr", 0) != 0;
    }
}
