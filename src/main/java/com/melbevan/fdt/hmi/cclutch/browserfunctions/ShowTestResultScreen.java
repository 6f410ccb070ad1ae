/*
 * Makes a function callable from script in an SWT Browser page that moves the clutch check view
 * from its result screen back to its precondition screen, ignoring any arguments.
 */
package com.melbevan.fdt.hmi.cclutch.browserfunctions;

import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowTestResultScreen extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ShowTestResultScreen.class);
    
    private static final String JS_FUNCTION_NAME = "__fdtopenClutchTestResultScreen";

    private CClutchDiagCheckApplicationView hmiApplication;

    public ShowTestResultScreen(final Browser browser, final CClutchDiagCheckApplicationView hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;
    }

    @Override
    public Object function(final Object[] arguments) {
        LOG.info("Attempting to Open hookup Screen");
        // The result screen closes before the precondition screen opens; the false flag's meaning
        // is defined by the view.
        hmiApplication.closeTestResultScreen(false);
        hmiApplication.showPreconditonScreen();
        return null;
    }
}
