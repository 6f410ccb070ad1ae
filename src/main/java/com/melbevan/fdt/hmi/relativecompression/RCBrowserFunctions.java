/*
 * Builds the six relative compression browser functions for one Browser, all bound to the same
 * RCHmiWebApplication, and keeps them in a list so they can be handed out and later disposed
 * together. createFunctions fills the list and reports success, getBrowserFunctions returns the
 * live list, and disposeFunctions releases each function and empties the list.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCBrowserFunctions implements CustomBrowserFunctions {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RCBrowserFunctions.class);

    private final ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private final RCHmiWebApplication rcHmiApplication;
    
    public RCBrowserFunctions(final RCHmiWebApplication rcHmiApplication) {
        this.rcHmiApplication = rcHmiApplication;
    }
    
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {        
        // Returns the list itself, so callers see later additions and the clear done by
        // disposeFunctions.
        return this.browserFunctions;
    }
    
    @Override
    public boolean createFunctions(final Browser browser) {
        boolean success = true;

        // The non-short-circuit &= constructs and adds every function even if an earlier add
        // reported false; each constructor registers its name in the browser.
        success &= this.browserFunctions.add(new GetTestResultsFunction(browser, rcHmiApplication));
        success &= this.browserFunctions.add(new CountdownCompleteFunction(browser, rcHmiApplication));
        success &= this.browserFunctions.add(new GetCountdownDurationFunction(browser, rcHmiApplication));
        success &= this.browserFunctions.add(new ExitRelativeCompressionFunction(browser, rcHmiApplication));
        success &= this.browserFunctions.add(new RetestRelativeCompressionFunction(browser, rcHmiApplication));
        success &= this.browserFunctions.add(new PreconditionDataBufferFunction(browser, rcHmiApplication));

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }
    
    @Override
    public void disposeFunctions() {

        for (final BrowserFunction browserFunction : this.browserFunctions) {
            browserFunction.dispose();
        }

        this.browserFunctions.clear();
    }
}
