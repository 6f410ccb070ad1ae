package com.melbevan.fdt.hmi.tools.common.hookup.web;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link CustomBrowserFunctions} implementation used to create browser functions required for embedded hookup for the Web Engine.
 * 
 * 
 */
public class EmbeddedWebHookupBrowserFunctions implements CustomBrowserFunctions {

    /** Logger */
    private static final transient Logger LOG = LoggerFactory.getLogger(EmbeddedWebHookupBrowserFunctions.class);

    /**
     * Holds the functions made by createFunctions so disposeFunctions can release them. The getter
     * returns this same live list.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    /**
     * Default Constructor.
     */
    public EmbeddedWebHookupBrowserFunctions() {
        // Nothing to do
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * ArrayList.add always returns true, so success stays true unless a constructor throws, and
     * any such exception propagates. Calling this again for a browser adds a second set of
     * functions.
     */
    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;

        // Add the function(s) to the browser function list.
        success &= browserFunctions.add(new AddHookupHmiExecutorFunction(browser));

        // Add the function(s) to the browser function list.
        success &= browserFunctions.add(new RemoveHookupHmiExecutorFunction(browser));

        // Add the function(s) to the browser function list.
        success &= browserFunctions.add(new NotifyHookupActionFunction(browser));

        // Check for success.
        if (!success) {
            LOG.error("Failed to register functions!");
        }

        // Return the results.
        return success;
    }

    /**
     * Disposing removes each function from its browser. Clearing the list lets createFunctions be
     * called again.
     */
    @Override
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
