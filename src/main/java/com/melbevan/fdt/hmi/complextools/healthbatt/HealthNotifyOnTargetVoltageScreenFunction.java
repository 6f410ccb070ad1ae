/*
 * Exposes __notifyOnTargetVoltageAction to page script as a BrowserFunction. The constructor
 * registers the name, logs it at debug level and builds a
 * HealthNotifyOnTargetVoltageScreenFunctionImpl from the application, screen and arguments. Each
 * script call logs at info level and returns whatever that impl gives for the argument array.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthNotifyOnTargetVoltageScreenFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthNotifyOnTargetVoltageScreenFunction extends BrowserFunction{

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthNotifyOnTargetVoltageScreenFunction.class);
    private final HealthNotifyOnTargetVoltageScreenFunctionImpl notifyOnTargetVoltageScreenFunction;
    private static final String JS_FUNCTION_NAME = "__notifyOnTargetVoltageAction";

    public HealthNotifyOnTargetVoltageScreenFunction(Browser browser, HealthHmiApplication healthHmiApplication, Screen screen, Argument arguments) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // Screen and arguments are passed on unchecked, and HealthBrowserFunction's two-argument
        // constructor supplies null for both.
        notifyOnTargetVoltageScreenFunction = new HealthNotifyOnTargetVoltageScreenFunctionImpl(healthHmiApplication, screen, arguments);
    }

   @Override
    public Object function(Object[] arguments) {
        LOG.info("inside notify on Target Voltage Screen function");
        return notifyOnTargetVoltageScreenFunction.function(arguments);
    }

}
