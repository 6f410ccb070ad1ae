/*
 * Creates the reset tool's six JavaScript-callable functions for one browser, each bound to the
 * same ResetHmiApplication, and keeps them in a list so they can be disposed together. The reset
 * view registers one instance of this object on each of its web tabs.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetBrowserFunctions implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(ResetBrowserFunctions.class);
    /**
     * Holds the functions made by createFunctions until disposeFunctions clears them;
     * getBrowserFunctions returns this live list.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	private ResetHmiApplication resetHmiApplication;

	/**
	 * Constructor for a ResetBrowserFunctions object. The BrowserFunctions
	 * that execute javascript code from the web app are instantiated in
	 * createFunctions.
	 *
	 * @param hmiApplicationManager not used
	 * @param resetHmiApplication the application the functions operate on
	 */
	public ResetBrowserFunctions(HmiApplicationManager hmiApplicationManager, ResetHmiApplication resetHmiApplication) {
		this.resetHmiApplication = resetHmiApplication;
	}

    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
        // Each add result is ANDed in, so a single false makes the whole call report failure and
        // log an error.
        boolean success = true;
        success &= browserFunctions.add(new GetResetsList(browser, resetHmiApplication));
        success &= browserFunctions.add(new ExecuteResetsFunction(browser, resetHmiApplication));
        success &= browserFunctions.add(new GetResetResult(browser, resetHmiApplication));
        success &= browserFunctions.add(new ResetShowInfoPopup(browser, resetHmiApplication));
        success &= browserFunctions.add(new ResetResultsCloseFunction(browser, resetHmiApplication));
        success &= browserFunctions.add(new PowerLatchAbortPopupFunction(browser, resetHmiApplication));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Disposing each SWT BrowserFunction removes it from its browser, and clearing the list
        // afterwards keeps a later createFunctions from adding to stale entries.
        for(BrowserFunction browserFunction: browserFunctions)
        {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }

}
