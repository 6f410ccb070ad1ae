/*
 * Makes a function callable from script in an SWT Browser page that closes every screen of the
 * clutch check view. The BrowserFunction constructor registers it under a fixed global name, and
 * each call passes the page's first argument on as a Boolean.
 */
package com.melbevan.fdt.hmi.cclutch.browserfunctions;

import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseCClutchTestApplication extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(CloseCClutchTestApplication.class);
    /**
     * Global name the page script calls to reach this function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCloseCClutchAllScreen";

    private CClutchDiagCheckApplicationView hmiApplication;

    public CloseCClutchTestApplication(final Browser browser, final CClutchDiagCheckApplicationView hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;
    }

    @Override
    public Object function(final Object[] arguments) {
        LOG.info("Attempting to close the application");
        // The script must pass a boolean first argument: with no argument the array access throws,
        // and any other type fails the Boolean cast.
        hmiApplication.closeAllScreens((Boolean) arguments[0]);
        return null;
    }
}
