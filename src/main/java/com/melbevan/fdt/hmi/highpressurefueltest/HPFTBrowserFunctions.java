/*
 * Creates, keeps and releases the full set of JavaScript functions the HPFT pages can call, all
 * sharing the one application instance given at construction. createFunctions builds each wrapper,
 * which registers itself with the given browser, and appends it to a single list. disposeFunctions
 * unregisters each entry and empties that list. getBrowserFunctions returns the live list rather
 * than a copy, so callers see later additions and the clearing.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines all custom BrowserFunction instances for the HPFT tool.
 *
 */
public class HPFTBrowserFunctions implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(HPFTBrowserFunctions.class);

    private final ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    private final HPFTHmiWebApplication hpftHmiApplication;

    /**
     * Public constructor.
     */
    public HPFTBrowserFunctions(final HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(final Browser browser) {
        boolean success = true;

        // ArrayList.add always returns true, so success stays true. A constructor that throws ends
        // the sequence instead, leaving the earlier functions registered and listed.
        success &= browserFunctions.add(new GetTestResultsFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new CountdownCompleteFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new GetCountdownDurationFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new ExitHPFuelTestFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new RetestHPFuelTestFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new StopCountdownFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new GetRoutineParamFunction(browser, hpftHmiApplication));
        success &= browserFunctions.add(new RoutineParamNotifyOnContinueFuction(browser, hpftHmiApplication));

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    @Override
    public void disposeFunctions() {
        for (BrowserFunction bf : browserFunctions) {
            // Disposing unregisters the function from its browser, so the page can no longer call
            // it.
            bf.dispose();
        }
        // Clearing drops the disposed objects, so a later createFunctions starts from an empty
        // list.
        browserFunctions.clear();

    }

}
