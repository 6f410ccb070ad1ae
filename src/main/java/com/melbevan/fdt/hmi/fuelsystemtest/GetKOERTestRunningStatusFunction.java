package com.melbevan.fdt.hmi.fuelsystemtest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that returns the running status of the KOER test
 *
 */
public class GetKOERTestRunningStatusFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(GetKOERTestRunningStatusFunction.class);
    
    /** 
     * Function name used in JavaScript. 
     */
    private static final String JS_FUNCTION_NAME = "__fdtKOERRunningStatus";


    private final FuelSystemTestApplicationView fuelSystemTestApplicationView;
    /*
     * Constructor
     * 
     * @param browser the browser on which the function is used
     * @param fuelSystemTestApplicationView the applications view (same view which the class belongs to)
     */
    public GetKOERTestRunningStatusFunction(Browser browser, FuelSystemTestApplicationView fuelSystemTestApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.fuelSystemTestApplicationView = fuelSystemTestApplicationView;
    }
    
    
    /*
     * Returns whether the KOER test has been started
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        boolean status;
	
        // Autoboxed to Boolean, which reaches the page as a JavaScript boolean.
        status = fuelSystemTestApplicationView.isKOERTestStarted();
	// Logged at info level on every call.
	LOG.info("Koer test status = " + status);
	return status;
    }

}
