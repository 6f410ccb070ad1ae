/*
 * Exposes __wsmOnContinueFunction to page script as a BrowserFunction. The constructor registers
 * the name, logs it at debug level and builds a HealthWSMContinueFunctionImpl for the application.
 * Each script call forwards its argument array to the impl and returns the impl's result to the
 * page.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthWSMContinueFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthWSMContinueFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthWSMContinueFunction.class);
    private final HealthWSMContinueFunctionImpl wsmOnContinueFunction;
    private static final String JS_FUNCTION_NAME = "__wsmOnContinueFunction";

    public HealthWSMContinueFunction(Browser browser, HealthHmiApplication healthHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        wsmOnContinueFunction = new HealthWSMContinueFunctionImpl(healthHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {
        // HealthNotifyOnContinueFunction logs this same text, so this log line alone does not show
        // which of the two handlers ran.
        LOG.info("inside notify on continue function");
        return wsmOnContinueFunction.function(arguments);
    }

}
