/*
 * Exposes a JavaScript function, named by JS_FUNCTION_NAME, in the given SWT browser. Each call
 * from the page is logged and passed with its arguments to a
 * ShuntCurrentSensorCodeOnContinueFuntionImpl, built once per instance for the given application,
 * and the impl's return value goes back to the page.
 */
package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming;

import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.impl.ShuntCurrentSensorCodeOnContinueFuntionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShuntCurrentSensorCodeOnContinueFuntion extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ShuntCurrentSensorCodeOnContinueFuntion.class);

    private final ShuntCurrentSensorCodeOnContinueFuntionImpl notifyOnContinueFunction;
    private static final String JS_FUNCTION_NAME = "__notifyOnContinueActionWithSensorCode";

    public ShuntCurrentSensorCodeOnContinueFuntion(Browser browser,
            HVShuntProgrammingHmiApplication hmiWebApplication) {
        // The SWT BrowserFunction constructor installs the function in the browser under this
        // name, so the name must match what the page calls.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        notifyOnContinueFunction = new ShuntCurrentSensorCodeOnContinueFuntionImpl(hmiWebApplication);

    }

    @Override
    public Object function(Object[] arguments) {

        LOG.info("inside notify on continue function");

        return notifyOnContinueFunction.function(arguments);

    }
}
