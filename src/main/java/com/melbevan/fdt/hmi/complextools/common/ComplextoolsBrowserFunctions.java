/*
 * Creates three browser functions on an SWT Browser, each given the same application, and keeps
 * them in one list so they can be released later. Calling createFunctions adds to this list and
 * disposeFunctions disposes and empties it, so a second create without a dispose in between would
 * keep the earlier entries.
 */
package com.melbevan.fdt.hmi.complextools.common;

import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplextoolsBrowserFunctions implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(ComplextoolsBrowserFunctions.class);

    //All the browser functions that are registered
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();

    /**
     * Shared by every function built in createFunctions.
     */
    private SwtApplication hmiApplication;

    public ComplextoolsBrowserFunctions(SwtApplication hmiApplication) {
        this.hmiApplication = hmiApplication;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the field itself, so callers see later additions and the clear done by
        // disposeFunctions.
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {

        boolean success = true;

        // The non-short-circuit &= still builds and adds all three functions, and leaves success
        // false if any add returns false.
        success &= browserFunctions.add(new CloseApplication(browser, hmiApplication));
        success &= browserFunctions.add(new RetestApplication(browser, hmiApplication));
        success &= browserFunctions.add(new RunApplicationTest(browser, hmiApplication));

        if(!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    @Override
    public void disposeFunctions() {
        // Dispose removes each JavaScript binding before the list is emptied, so a later
        // createFunctions starts from an empty list.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
