/*
 * Supplies the eight JavaScript-callable functions that a page in an SWT Browser uses to drive the
 * 10R60 view. createFunctions binds each function to the given browser and to the view held here,
 * and getBrowserFunctions exposes the list. disposeFunctions releases the functions and drops the
 * view.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60;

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

public class TransmissionClutchLeakTest10r60BrowserFunction implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTest10r60BrowserFunction.class);

    /**
     * Owns every function created here until disposeFunctions disposes and empties it; a second
     * createFunctions call without disposing would add another set.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private TransmissionClutch10r60ApplicationView transmissionClutchApplicationView;

    public TransmissionClutchLeakTest10r60BrowserFunction(TransmissionClutch10r60ApplicationView transmissionClutch10r60ApplicationView) {
    	// Stored so every function created later is bound to the same view.
    	this.transmissionClutchApplicationView = transmissionClutch10r60ApplicationView;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the live list, not a copy, so callers see later additions and the clear done on
        // dispose.
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
    	
        // success is ANDed with each add result; ArrayList.add always returns true, so this
        // returns true, and a failing constructor surfaces as an exception instead.
        boolean success = true;

        success &= browserFunctions.add(new CloseTransmissionClutchTestApplication(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new OpenTransmissionClutchTestHookup(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new PerformTransmissionClutchLeakTest(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new ReadDidAndUpdateValues(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new ResultDataUpdate(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new SetPreconditionOption(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new SetTestSelectionOption(browser, transmissionClutchApplicationView));
	success &= browserFunctions.add(new SetTestTypeOption(browser, transmissionClutchApplicationView));
	
        return success;
    }

    @Override
    public void disposeFunctions() {
       
        // Each function is disposed before the list is cleared, so the browser stops exposing it
        // to the page.
        for(BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
	// Dropping the view reference lets it be released; createFunctions called after this would
	// bind new functions to null.
	transmissionClutchApplicationView = null;
    }

}
