/*
 * Exposes __notifyOnContinueAction to page script as a BrowserFunction. The constructor registers
 * the name on the browser, logs it at debug level and builds a HealthNotifyOnContinueFunctionImpl
 * with the application, screen and arguments. Each script call logs at info level, hands its
 * argument array to that impl and returns the impl's result to the page.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthNotifyOnContinueFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthNotifyOnContinueFunction extends BrowserFunction{

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthNotifyOnContinueFunction.class);
    private final HealthNotifyOnContinueFunctionImpl notifyOnContinueFunction;
    private static final String JS_FUNCTION_NAME = "__notifyOnContinueAction";

    public HealthNotifyOnContinueFunction(Browser browser, HealthHmiApplication healthHmiApplication, Screen screen, Argument arguments) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        notifyOnContinueFunction = new HealthNotifyOnContinueFunctionImpl(healthHmiApplication, screen, arguments);
    }

   @Override
    public Object function(Object[] arguments) {
        LOG.info("inside notify on continue function");
        return notifyOnContinueFunction.function(arguments);
    }

}
