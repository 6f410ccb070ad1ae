/*
 * Creates the leak test's browser functions on a given SWT browser and later disposes of them.
 * Each function is built with the browser and the shared application view, and all are kept in one
 * list so disposeFunctions releases the ones this object created.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.CloseTransmissionClutchTestApplication;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.OpenTransmissionClutchTestHookup;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.PerformTransmissionClutchLeakTest;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.ReadDidAndUpdateValues;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.ResultDataUpdate;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.SetPreconditionOption;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.SetTestSelectionOption;
import com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions.SetTestTypeOption;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TransmissionClutchLeakTestBrowserFunction class .
 *
 */
public class TransmissionClutchLeakTestBrowserFunction implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTestBrowserFunction.class);
    /**
     * Holds every function made by createFunctions; calling it twice without disposing in between
     * keeps both sets in the list.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private TransmissionclutchCircuitleakTestApplicationView transmissionClutchApplicationView;
    public TransmissionClutchLeakTestBrowserFunction(
            final TransmissionclutchCircuitleakTestApplicationView transmissionclutchApplicationView) {
        transmissionClutchApplicationView = transmissionclutchApplicationView;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes affect what disposeFunctions
     * releases.
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * This function is used to create browser functions. All the implementation
     * classes are added inside this function.
     */
    @Override
    public boolean createFunctions(final Browser browser) {
        // Each add result is ANDed into success; ArrayList.add returns true, so the result is true
        // unless a constructor throws, in which case the exception propagates and the functions
        // added so far stay in the list.
        boolean success = true;
        success &= browserFunctions.add(new CloseTransmissionClutchTestApplication(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new OpenTransmissionClutchTestHookup(browser,
                 transmissionClutchApplicationView));
        success &= browserFunctions.add(new PerformTransmissionClutchLeakTest(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new ReadDidAndUpdateValues(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new ResultDataUpdate(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new SetPreconditionOption(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new SetTestSelectionOption(browser,
                transmissionClutchApplicationView));
        success &= browserFunctions.add(new SetTestTypeOption(browser,
                transmissionClutchApplicationView));
        return success;
    }

    /**
     * This function is used to Dispose the browser functions
     */
    @Override
    public void disposeFunctions() {
        // Each function is disposed before the list is cleared. After that the view field is null,
        // so functions created later would receive a null view.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
        transmissionClutchApplicationView = null;
    }

}
