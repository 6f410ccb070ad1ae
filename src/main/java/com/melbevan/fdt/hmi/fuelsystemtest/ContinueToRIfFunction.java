/*
 * Exposes a JavaScript-callable function named __continueToRIF to a browser page. Each call logs
 * the request and asks the shared application view to switch views, returning nothing to the
 * script.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContinueToRIfFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(ContinueToRIfFunction.class);    
    private static final String JS_FUNCTION_NAME = "__continueToRIF";
    private final FuelSystemTestApplicationView applicationView;  


    public ContinueToRIfFunction(Browser browser, FuelSystemTestApplicationView applicationView) {
        // The SWT superclass constructor installs the function on the given browser under the
        // JavaScript name, so the page can call it once construction finishes.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.applicationView = applicationView;
    }
    
    /*
     * Switches the application view to the RIF test
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        LOG.info("Continue to RIF ");
        // The view's generic switchView is the call this function relies on to leave the current
        // page for the RIF test.
        applicationView.switchView();
        return null;
    }

}
