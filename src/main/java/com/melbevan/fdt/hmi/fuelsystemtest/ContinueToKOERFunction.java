/*
 * Exposes a JavaScript-callable function named __continueToKOER to a browser page. Each call logs
 * the request, asks the shared application view to switch to its KOER view and gives the script no
 * value back.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContinueToKOERFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(ContinueToKOERFunction.class);    
    private static final String JS_FUNCTION_NAME = "__continueToKOER";
    private final FuelSystemTestApplicationView applicationView;  


    public ContinueToKOERFunction(Browser browser, FuelSystemTestApplicationView applicationView) {
        // The SWT superclass constructor installs the function on the given browser under the
        // JavaScript name, so the page can call it as soon as construction finishes.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.applicationView = applicationView;
    }
    
    /*
     * Switches the application view to the KOER test
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        LOG.info("Continue to KOER ");
        applicationView.switchKOERView();
        // A null result reaches the JavaScript caller as null.
        return null;
    }

}
