/*
 * Holds the JavaScript-callable browser functions for one web tab of the C Clutch view.
 * createFunctions binds a result-screen function and a close-application function to the given
 * browser and records them, and disposeFunctions disposes each recorded function, empties the list
 * and drops the view reference.
 */
package com.melbevan.fdt.hmi.cclutch;

import com.melbevan.fdt.hmi.cclutch.browserfunctions.CloseCClutchTestApplication;
import com.melbevan.fdt.hmi.cclutch.browserfunctions.ShowTestResultScreen;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Functions for CClutch Test application
 */
public class CClutchTestBrowserFunction implements CustomBrowserFunctions
{
    private static final Logger    LOG              = LoggerFactory.getLogger(CClutchTestBrowserFunction.class);
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private CClutchDiagCheckApplicationView cClutchApplicationView;

    public CClutchTestBrowserFunction(CClutchDiagCheckApplicationView cClutchDiagCheckApplicationView) {
        cClutchApplicationView = cClutchDiagCheckApplicationView;
    }

    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;

        // ArrayList.add always returns true, so success stays true unless a constructor throws.
        success &= browserFunctions.add(new ShowTestResultScreen(browser, cClutchApplicationView));        
        success &= browserFunctions.add(new CloseCClutchTestApplication(browser, cClutchApplicationView));
        
        return success;
    }

    		/**
    		 * After this call the object holds no functions and no view, so it is not meant to be
    		 * used again; the view creates a new instance when it rebuilds a tab.
    		 */
    		public void disposeFunctions() {
		    	  		for(BrowserFunction browserFunction : browserFunctions) {
    			browserFunction.dispose();
    	}
	    		browserFunctions.clear();
      			cClutchApplicationView = null;
    }

}
