package com.melbevan.fdt.hmi.mode9;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class is used to handle custom functions specific to the Mode9 application. This is NOT a general use class used in
 * other FDT Application classes
 */

public class Mode9BrowserFunctions implements CustomBrowserFunctions {

    /** Logger for Mode9BrowserFunctions Class */
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9BrowserFunctions.class);

    /**
     * Functions created by createFunctions, kept so disposeFunctions can remove them.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    private Mode9HmiWebApplication mode9HmiApplication = null;

    /**
     * constructor
     * 
     * @param mode9HmiApplication
     *            the Mode9 application the functions work on
     */
    public Mode9BrowserFunctions(final Mode9HmiWebApplication mode9HmiApplication) {
        super();
        this.mode9HmiApplication = mode9HmiApplication;
    }

    /**
     * Returns the functions.
     * <p>
     * 
     * @return the functions
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the stored list itself, not a copy.
        return this.browserFunctions;
    }

    /**
     * Registers the browser function.
     * <p>
     * 
     * @param browser
     *            the browser
     * @return true if successful, false otherwise
     */
    public boolean createFunctions(final Browser browser) {
        // ArrayList.add always returns true, so success stays true unless a constructor throws.
        boolean success = true;

        // Constructing the function registers it in the given browser.
        success &= this.browserFunctions.add(new GetTestResultsFunction(browser, this.mode9HmiApplication));

        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    /**
     * Disposes of the browser functions.
     */
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : this.browserFunctions) {
            // Each function is disposed, then the list is cleared, so a second call does nothing
            // and a later createFunctions starts empty.
            browserFunction.dispose();
        }
        this.browserFunctions.clear();
    }

}
