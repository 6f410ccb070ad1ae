/*
 * Builds and tracks the OTX-specific JavaScript functions for one SWT browser. createFunctions
 * constructs each function against the given browser, which registers it under its own JS name,
 * and keeps it in a shared list. Most functions also receive the same OtxHmiWebApplication, while
 * a few need only the browser. disposeFunctions disposes every tracked function and empties the
 * list, so it must follow createFunctions for the functions to be released. A second
 * createFunctions call without an intervening dispose appends a second set to the list.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates a set of BrowserFunctions that are OTX-specific.
 *
 */
public class OtxBrowserFunctions implements CustomBrowserFunctions {

    /**
     * The logger for this class is initialized here.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(OtxBrowserFunctions.class);

    /**
     * List of browser functions.
     */
    private ArrayList<BrowserFunction> browserFunctions;

    /**
     * Application Manager
     */
    @SuppressWarnings("unused")
    private HmiApplicationManager hmiApplicationManager;

    /**
     * Reference to the HMI Web Application.
     */
    private OtxHmiWebApplication otxHmiWebApplication;

    /**
     * Constructor.
     */
    public OtxBrowserFunctions(HmiApplicationManager hmiApplicationManager, OtxHmiWebApplication otxHmiWebApplication) {
        // Starts empty and is filled only by createFunctions.
        this.browserFunctions = new ArrayList<BrowserFunction>();
        this.hmiApplicationManager = hmiApplicationManager;
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    /**
     * Get the functions.
     * @return ArrayList<BrowserFunction>
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the live list rather than a copy, so changes made by a caller also change what
        // disposeFunctions later disposes.
        return this.browserFunctions;
    }

    /**
     * The return value is the AND of every add result. If a constructor throws, the functions
     * added before it stay registered and tracked in the list.
     */
    @Override
    public boolean createFunctions(final Browser browser) {
        // Register this function to determine if we are part of a chain of applications.
        boolean success = true;
        // The non-short-circuit &= keeps evaluating each later line after an add reports false, so
        // every function is still constructed and tracked.
        success &= this.browserFunctions.add(new IsChainedApplicationFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new LaunchBundleFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new CloseScreenFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new CancelScreenFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new GetProcedureInformationFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(
                new GetLanguageSettingsFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new UpdateVariableFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new AddValueChangeListenerFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new DialogClosedFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new ListWrapperAddAllFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new SelectDirectoryFunction(browser, this.otxHmiWebApplication));
        // These three take only the browser: the DTC helpers and the screen-history function do
        // not use the application reference.
        success &= this.browserFunctions.add(new ClearReadDtcsFunction(browser));
        success &= this.browserFunctions.add(new GetSavedDtcsFunction(browser));
        success &= this.browserFunctions.add(new IsVcmmTorchSupportedFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new IsVcmmTorchActiveFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new ActivateVcmmTorchFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new DeactivateVcmmTorchFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new TransformSvgFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new GetScreenHistoryFunction(browser));
        success &= this.browserFunctions.add(new GetUserWarrantyDealerCodeFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new AddUserWarrantyDealerCodeFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new DeleteUserWarrantyDealerCodeFunction(browser, this.otxHmiWebApplication));
        success &= this.browserFunctions.add(new SetKrakenMismatchModuleFunction(browser,this.otxHmiWebApplication));
        // Logged once for the whole batch; the log does not say which function's add reported
        // false.
        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    @Override
    public void disposeFunctions() {
        // Disposing a BrowserFunction removes its JavaScript name from the browser, so page script
        // can no longer call it.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        // Clearing prevents a later dispose from reaching already disposed functions and lets a
        // new createFunctions start from an empty list.
        browserFunctions.clear();
    }
}
