package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the JavaScript function to continue to the Module Toolbox.
 */
class ContinueToToolboxFunction extends BrowserFunction {

    /**
     * Logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(ContinueToToolboxFunction.class);

    /**
     * Name of the JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__continueToToolbox";

    /**
     * Application manger to switch applications.
     */
    private HmiApplicationManager hmiApplicationManager;

    /**
     * Constructor.
     * @param browser the browser.
     * @param applicationView the Vehicle ID application view.
     */
    public ContinueToToolboxFunction(final Browser browser, VehicleIdTabbedApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // The manager is read once here, so the view must already have its application when this
        // function is created.
        hmiApplicationManager = applicationView.getHmiApplication().getHmiApplicationManager();
    }

    @Override
    public Object function(final Object[] arguments) {
            // Looks the toolbox up by a fixed application id; arguments are ignored and null is
            // returned.
            HmiApplication toolboxHmiApplication = hmiApplicationManager.findApplication("APPLICATION_HOST_TOOLBOX");
            hmiApplicationManager.switchApplication(toolboxHmiApplication);

        return null;
    }
}
