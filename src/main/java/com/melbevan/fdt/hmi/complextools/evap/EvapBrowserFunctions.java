/*
 * Registers five JavaScript-callable functions on a given SWT browser, each bound to the same
 * EvapApplicationView, and keeps them in a list so they can be disposed together. createFunctions
 * must run before disposeFunctions has anything to release. Calling createFunctions twice without
 * disposing in between appends a second set to the list.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This functions class uses the EvapApplicationView to run and stop the Application.
 */
public class EvapBrowserFunctions implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(EvapBrowserFunctions.class);

    /**
     * Holds every function built by createFunctions until disposeFunctions releases them;
     * getBrowserFunctions returns this same list, not a copy.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private EvapApplicationView evapApplicationView;

    /**
     * EvapBrowserFunctions Constructor.
     * @param evapApplicationView evapApplicationView
     */
    public EvapBrowserFunctions(EvapApplicationView evapApplicationView) {
        this.evapApplicationView = evapApplicationView;
    }

    /**
     * Returns browser functions.
     * @return browser functions
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * Creates functions.
     * @return true if created
     */
    public boolean createFunctions(Browser browser) {
        boolean success = true;
        // Each constructor registers its JavaScript name in the browser as it is built, and the &=
        // chain folds each add result into success.
        success &= browserFunctions.add(new GetEvapToolListFunction(browser, evapApplicationView));
        success &= browserFunctions.add(new EvapToolContinueFunction(browser, evapApplicationView));
        success &= browserFunctions.add(new GetEvapEntryConditionValues(browser, evapApplicationView));
        success &= browserFunctions.add(new StopEvapSimulationFunction(browser, evapApplicationView));
        success &= browserFunctions.add(new GetEvapVbVResultsFunction(browser, evapApplicationView));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    /**
     * Disposes of functions.
     */
    public void disposeFunctions() {
        // Disposing each function removes its JavaScript binding from the browser, and clearing
        // afterwards lets a later createFunctions start from an empty list.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
