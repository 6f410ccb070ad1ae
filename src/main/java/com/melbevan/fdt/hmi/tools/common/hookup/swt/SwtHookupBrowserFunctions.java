/*
 * Creates and owns the JavaScript-callable function objects for one SwtHookupScreen:
 * createFunctions binds a NotifyHookupActionFunction to the given browser so page script can
 * report actions back to that screen, and disposeFunctions disposes every created function and
 * empties the list. The list is the state the two calls share.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the Browser functions available for SWT-based HookupHmiExecutor instances.
 */
public class SwtHookupBrowserFunctions implements CustomBrowserFunctions {

    private final static transient Logger LOG = LoggerFactory.getLogger(SwtHookupBrowserFunctions.class);
    
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    private SwtHookupScreen swtHookupScreen;
    
    public SwtHookupBrowserFunctions( SwtHookupScreen swtHookupScreen ) {
        this.swtHookupScreen = swtHookupScreen;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and the clearing in
     * disposeFunctions.
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }
    
    @Override
    public boolean createFunctions( Browser browser ) {
        // With a null browser nothing is registered and false is returned; ArrayList.add always
        // returns true, so with a browser the result is true.
        boolean success = true;

        if ( browser != null ) {
            success &= browserFunctions.add( new NotifyHookupActionFunction( browser, swtHookupScreen ) );
		}
		else {
			success = false;
		}
        
        if ( ! success ) {
            LOG.error( "Failed to register functions!" );
        }
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Each function is disposed before the list is cleared, so a repeated call finds nothing
        // to dispose.
        for ( BrowserFunction browserFunction : browserFunctions ) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
