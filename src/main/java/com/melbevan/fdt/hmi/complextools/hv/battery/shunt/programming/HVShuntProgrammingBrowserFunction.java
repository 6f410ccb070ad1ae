/*
 * Holds the browser functions that one web tab exposes to its page's JavaScript. createFunctions
 * adds a ShuntCurrentSensorCodeOnContinueFuntion bound to the given browser and the stored
 * application, and getBrowserFunctions hands that list to the caller. disposeFunctions disposes
 * each function, clears the list and drops the stored references. The application view creates one
 * instance and registers it with the input tab.
 */
package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class responsible for registering the BrowserFunctions implemented here so
 * that they can be executed by JavaScript code running in the browser.
 */

public class HVShuntProgrammingBrowserFunction implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(HVShuntProgrammingBrowserFunction.class);

    /**
     * Grows by one entry per createFunctions call and is emptied only by disposeFunctions.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    private HVShuntProgrammingHmiApplication hvShuntProgrammingHmiApplication;
    private Screen screen;
    private Argument arguments;

    /**
     * The manager argument is not stored; only this constructor keeps screen and arguments.
     */
    public HVShuntProgrammingBrowserFunction(HmiApplicationManager hmiApplicationManager,
            HVShuntProgrammingHmiApplication genericHmiApplication, Screen screen, Argument arguments) {
        this.hvShuntProgrammingHmiApplication = genericHmiApplication;
        this.screen = screen;
        this.arguments = arguments;
    }

    /**
     * Leaves screen and arguments null.
     */
    public HVShuntProgrammingBrowserFunction(HmiApplicationManager hmiApplicationManager,
            HVShuntProgrammingHmiApplication genericHmiApplication) {
        this.hvShuntProgrammingHmiApplication = genericHmiApplication;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }


    @Override
    public boolean createFunctions(Browser browser) {
        // Returns the result of adding the new function to the list.
        boolean success = browserFunctions.add(new ShuntCurrentSensorCodeOnContinueFuntion(browser,
            hvShuntProgrammingHmiApplication));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    @Override
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }

        arguments = null;
        hvShuntProgrammingHmiApplication = null;

        browserFunctions.clear();
    }
}
