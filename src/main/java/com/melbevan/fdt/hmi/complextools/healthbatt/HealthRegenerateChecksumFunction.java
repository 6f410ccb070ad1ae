/*
 * Exposes __fdtRegenerateCheckSum to page script as a BrowserFunction. The constructor registers
 * that name on the browser, logs it at debug level and builds a
 * HealthRegenerateChecksumFunctionImpl for the application. Each script call forwards its argument
 * array to the impl and returns the impl's result to the page.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthRegenerateChecksumFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthRegenerateChecksumFunction extends BrowserFunction {
    
    private static final String JS_FUNCTION_NAME = "__fdtRegenerateCheckSum";
    private static final transient Logger LOG = LoggerFactory.getLogger(HealthRegenerateChecksumFunction.class);
    private HealthRegenerateChecksumFunctionImpl regenerateChecksumFunction;

    public HealthRegenerateChecksumFunction(Browser browser, HealthHmiApplication healthHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        regenerateChecksumFunction = new HealthRegenerateChecksumFunctionImpl(healthHmiApplication);

    }
    @Override
    public Object function(Object[] arguments) {
        return regenerateChecksumFunction.function(arguments);
    }
}
