/*
 * Builds and tears down the browser functions for the RIF page, all bound to one application view:
 * results retrieval, stop, retest and continue-to-KOER. Created functions are kept in a list so
 * disposeFunctions can dispose each one and empty the list.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTRifBrowserFunctions implements CustomBrowserFunctions {
    /** Shared logger for the class */
    private static final transient Logger LOG = LoggerFactory.getLogger(FTRifBrowserFunctions.class);
    
    private final ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private final FuelSystemTestApplicationView ftFuelTestApplicationView;

    public FTRifBrowserFunctions(FuelSystemTestApplicationView ftFuelTestApplicationView) {
        this.ftFuelTestApplicationView = ftFuelTestApplicationView;
    }
    
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }
    
    @Override
    public boolean createFunctions(final Browser browser) {
        // The non-short-circuit &= evaluates every add; a second call without disposeFunctions
        // appends duplicates to the list.
        boolean success = true;
        success &= browserFunctions.add(new GetRIFTestResultsFunction(browser, ftFuelTestApplicationView));
        // The stop function here is the same class that the KOER set registers.
        success &= browserFunctions.add(new StopKOERFunction(browser, ftFuelTestApplicationView));
        success &= browserFunctions.add(new RetestRIFFunction(browser, ftFuelTestApplicationView));
        success &= browserFunctions.add(new ContinueToKOERFunction(browser, ftFuelTestApplicationView));
        
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Each function is disposed, removing it from its browser, before the list is cleared.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }

}
